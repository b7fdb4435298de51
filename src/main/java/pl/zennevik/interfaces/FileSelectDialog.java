/*
 * Declares a file or directory picker configured through chained calls: most setters return the
 * dialog, so options can be strung together before show(). Each IconSize choice carries a fixed
 * multiplier.
 */
package pl.zennevik.interfaces;

public interface FileSelectDialog {
  FileSelectDialog setAction(int action);

  FileSelectDialog setLargeText(boolean isLarge);

  FileSelectDialog showIcons(boolean show);

  FileSelectDialog setIconSize(IconSize size);

  FileSelectDialog setSelectDirectory();

  FileSelectDialog setSelectFile();

  FileSelectDialog setCreateNewFile(String defFilename);

  FileSelectDialog setStartDirectory(String startDir);

  FileSelectDialog setRootDirectory(String rootDir);

  FileSelectDialog addAcceptedMimeType(String type);

  FileSelectDialog setSecuredEnabled(boolean enabled);

  FileSelectDialog needUniqueFile(boolean unique);

  FileSelectDialog needConfirmationForFile(boolean needConfirmation);

  FileSelectDialog setMaxLines(int maxLines);

  FileSelectDialog setColorBase(int color);

  FileSelectDialog setNumOfColumns(int portraitNum, int landscapeNum);

  /**
   * This setter and the next two return nothing, so each ends a chain and must be called on the
   * dialog separately.
   */
  void setFillScreenRatio(float ratio);

  void setHeightWidthRatio(float ratio);

  void setCloseOnOutside(boolean close);

  void show();

  enum IconSize {
    SMALL(0.5f),
    MEDIUM(0.65f),
    BIG(0.75f),
    XXL(0.85f),
    ;

    public float multiplier;

    IconSize(float multiplier) {
      this.multiplier = multiplier;
    }
  }
}
