package android.graphics;

// The framework's Bitmap is Parcelable: declared for aidl.
parcelable Bitmap;
