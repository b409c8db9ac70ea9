package me.dm7.barcodescanner.zxing;

public final class R {
  private R(){}
  public static final class attr {
    private attr(){}
    public static final int borderAlpha = 2130903100;
    public static final int borderColor = 2130903101;
    public static final int borderLength = 2130903102;
    public static final int borderWidth = 2130903103;
    public static final int cornerRadius = 2130903158;
    public static final int finderOffset = 2130903198;
    public static final int laserColor = 2130903237;
    public static final int laserEnabled = 2130903238;
    public static final int maskColor = 2130903264;
    public static final int roundedCorner = 2130903303;
    public static final int shouldScaleToFill = 2130903312;
    public static final int squaredFinder = 2130903323;
  }
  public static final class color {
    private color(){}
    public static final int viewfinder_border = 2131034226;
    public static final int viewfinder_laser = 2131034227;
    public static final int viewfinder_mask = 2131034228;
  }
  public static final class integer {
    private integer(){}
    public static final int viewfinder_border_length = 2131296266;
    public static final int viewfinder_border_width = 2131296267;
  }
  public static final class styleable {
    private styleable(){}
    public static final int[] BarcodeScannerView = {
      0x7f03003c, 0x7f03003d, 0x7f03003e, 0x7f03003f,
      0x7f030076, 0x7f03009e, 0x7f0300c5, 0x7f0300c6,
      0x7f0300e0, 0x7f030107, 0x7f030110, 0x7f03011b
    };
    public static final int BarcodeScannerView_borderAlpha = 0;
    public static final int BarcodeScannerView_borderColor = 1;
    public static final int BarcodeScannerView_borderLength = 2;
    public static final int BarcodeScannerView_borderWidth = 3;
    public static final int BarcodeScannerView_cornerRadius = 4;
    public static final int BarcodeScannerView_finderOffset = 5;
    public static final int BarcodeScannerView_laserColor = 6;
    public static final int BarcodeScannerView_laserEnabled = 7;
    public static final int BarcodeScannerView_maskColor = 8;
    public static final int BarcodeScannerView_roundedCorner = 9;
    public static final int BarcodeScannerView_shouldScaleToFill = 10;
    public static final int BarcodeScannerView_squaredFinder = 11;
  }
}
