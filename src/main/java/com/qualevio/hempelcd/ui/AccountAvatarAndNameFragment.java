/*
 * Base fragment that fills a shared header with the signed-in client's full name, email and
 * avatar, and leaves the rest of the screen to subclasses. The avatar is fetched through Picasso
 * from the client's avatar address, with a default drawable shown while it loads.
 */
package com.qualevio.hempelcd.ui;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.data.User;
import com.qualevio.hempelcd.framework.ActionBarIconsManager;
import com.qualevio.hempelcd.viewmakers.ViewHelper;
import com.squareup.picasso.Picasso;

public abstract class AccountAvatarAndNameFragment extends DetailsListFragment {

    private static final String TAG = "AccountAvatarAndName";

    @Override
    protected void setActionBarIcons(ActionBarIconsManager.ActionBarIcons actionBarIcons) {
        // nothing to do there
    }

    @Override
    protected void initView(View rootView) {
        // Without client details the header stays as the layout defines it; every later line reads
        // from them.
        if (User.getClientDetails() == null) {
            return ;
        }
        ViewHelper.setText(rootView, R.id.account_userName, makeUserName());
        ViewHelper.setText(rootView, R.id.account_userEmail, User.getClientDetails().getEmail());
        ImageView avatar = (ImageView) rootView.findViewById(R.id.account_userAvatar);
        // A fresh Picasso instance is built on each call so its listener can print the stack trace
        // of a failed avatar load.
        Picasso.Builder picassoBuilder = new Picasso.Builder(getActivity());
        picassoBuilder.listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                exception.printStackTrace();
            }
        });
        Picasso picasso = picassoBuilder.build();
        picasso.load(User.getClientDetails().getAvatar()).placeholder(R.drawable.avatar_default).into(avatar);
        Log.d(TAG, User.getClientDetails().getAvatar());
    }

    private String makeUserName() {
        return User.getClientDetails().getFullName();
    }
}
