package com.zalvilor.android.keyboard;

public final class Manifest {
  public static final class permission {
    /**
     * Permission used when registering for push messages.
     */
    public static final String C2D_MESSAGE = "com.zalvilor.android.keyboard.permission.C2D_MESSAGE";
  }
}
