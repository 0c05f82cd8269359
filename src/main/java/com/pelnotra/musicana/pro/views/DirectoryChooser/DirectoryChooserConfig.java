/*
 * Parcelable settings for a directory chooser. AutoParcel generates the value class and its
 * builder from the abstract accessors.
 */
package com.pelnotra.musicana.pro.views.DirectoryChooser;

import android.os.Parcelable;

import auto.parcel.AutoParcel;

@AutoParcel
public abstract class DirectoryChooserConfig implements Parcelable {

  public abstract String initialDirectory();
  public abstract String newDirectoryName();
  public abstract boolean allowNewDirectoryNameModification();
  public abstract boolean allowReadOnlyDirectory();

  /**
   * Starts the builder with an empty initialDirectory and both allow flags set to false. No
   * default is given here for newDirectoryName, so the caller sets it before build().
   */
  public static Builder builder() {
    return new AutoParcel_DirectoryChooserConfig.Builder()
      .initialDirectory("")
      .allowNewDirectoryNameModification(false)
      .allowReadOnlyDirectory(false);
  }

  @AutoParcel.Builder
  public static abstract class Builder {

    public abstract Builder initialDirectory(String initialDirectory);

    public abstract Builder newDirectoryName(String newDirectoryName);

    public abstract Builder allowNewDirectoryNameModification(boolean allowNewDirectoryNameModification);

    public abstract Builder allowReadOnlyDirectory(boolean allowReadOnlyDirectory);

    public abstract DirectoryChooserConfig build();
  }
}
