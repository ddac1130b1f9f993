package com.calvotor.persona5.the.phantomx.en;

public final class R {

  /**
   * R.string class.
   */
  public static final class string {
    public static int app_name = 2131689580;
    public static int default_web_client_id = 2131689639;
    public static int gcm_defaultSenderId = 2131689652;
    public static int project_id = 2131690039;
    public static int com_google_firebase_crashlytics_mapping_file_id = 2131689588;
    public static int game_view_content_description = 2131689649;
    public static int google_api_key = 2131690023;
    public static int google_app_id = 2131690024;
    public static int google_crash_reporting_api_key = 2131690025;
    public static int google_storage_bucket = 2131690026;

    private string() {

    }
  }

  /**
   * R.mipmap class.
   */
  public static final class mipmap {
    public static int app_icon = 2131558400;
    public static int app_icon_background = 2131558401;
    public static int app_icon_foreground = 2131558402;
    public static int app_icon_round = 2131558403;

    private mipmap() {

    }
  }

  /**
   * R.drawable class.
   */
  public static final class drawable {
    public static int push_icon = 2131231107;
    public static int global_lib_login_logo = 2131231009;
    public static int global_lib_token_login_logo = 2131231062;

    private drawable() {

    }
  }

  /**
   * R.color class.
   */
  public static final class color {

    public static int push_color = 2131099810;

    private color() {
    }
  }

  private R() {
  }
}
