package com.melbelix.halalfinder;

public final class R {
  private R() {}

  public static final class drawable {
    public static int ic_launcher = 0x7f04000a;

    private drawable() {}
  }

  public static final class font {
    public static int manrope_bold = 0x7f050000;
    public static int manrope_extrabold = 0x7f050001;
    public static int manrope_medium = 0x7f050002;
    public static int manrope_regular = 0x7f050003;
    public static int manrope_semibold = 0x7f050004;
    public static int spectral_bold = 0x7f050005;
    public static int spectral_medium = 0x7f050006;
    public static int spectral_regular = 0x7f050007;
    public static int spectral_semibold = 0x7f050008;

    private font() {}
  }

  public static final class string {
    public static int app_name = 0x7f090003;

    private string() {}
  }

  public static final class style {
    public static int Theme_HalalFinder = 0x7f0a0008;

    private style() {}
  }
}
