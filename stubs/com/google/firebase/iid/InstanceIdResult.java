// Stand-in for Firebase's InstanceIdResult: Firebase instance ids come from Google's servers,
// which can't be reached here. Holds the id made on the device by FirebaseInstanceId.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
