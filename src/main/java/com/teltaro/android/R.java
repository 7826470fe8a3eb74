package com.teltaro.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f080000;

    public static int ic_launcher_foreground = 0x7f080001;

    public static int ic_launcher_round = 0x7f080002;
  }

  public static final class color {
    private color() {}

    public static int background = 0x7f020003;

    public static int surface = 0x7f02000a;

    public static int primary = 0x7f020008;

    public static int primary_dark = 0x7f020009;

    public static int accent = 0x7f020000;

    public static int text_primary = 0x7f02000b;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f040007;

    public static int app_icon = 0x7f040000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f090002;

    public static int app_full_name = 0x7f090001;
  }

  public static final class xml {
    private xml() {}

    public static int file_paths = 0x7f0c0000;
  }

  public static final class style {
    private style() {}

    public static int Theme_EscapePenacony = 0x7f0a000a;
  }
}
