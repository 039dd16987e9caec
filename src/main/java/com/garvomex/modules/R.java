package com.garvomex.modules;

public final class R {
    public static final class anim {
        public static final int fadein = 0x7f040000;
        public static final int fadeout = 0x7f040001;
        public static final int slide_left_in = 0x7f040002;
        public static final int slide_left_out = 0x7f040003;
        public static final int slide_right_in = 0x7f040004;
        public static final int slide_right_out = 0x7f040005;
        public static final int unity = 0x7f040006;
    }
    public static final class array {
        public static final int Awareness=0x7f080009;
        public static final int AwarenessButtons=0x7f08000a;
        public static final int BenchmarkButtons=0x7f080008;
        public static final int Benchmarks=0x7f080007;
        public static final int DimensionChartTitles=0x7f080004;
        public static final int DimensionHighScoreTitles=0x7f080003;
        public static final int DimensionLastScoreTitles=0x7f080002;
        public static final int DimensionNotifications=0x7f080013;
        public static final int DimensionScoreHistoryTitles=0x7f080005;
        public static final int DimensionScoreUnits=0x7f080006;
        public static final int Dimensions=0x7f080001;
        public static final int FFHelp=0x7f08000f;
        public static final int FFHelpHelp=0x7f080010;
        public static final int FFScoreHelpFlex=0x7f080012;
        public static final int FFScoreHelpFocus=0x7f080011;
        public static final int FMGoHelp=0x7f08000d;
        public static final int FMHelp=0x7f08000c;
        public static final int FMScoreHelp=0x7f08000e;
        public static final int FlyTypes=0x7f080000;
        public static final int FocusButtons=0x7f08000b;
        public static final int MonitorAttentionState=0x7f080014;
        public static final int MonitorLocation=0x7f080015;
        public static final int Overview=0x7f080019;
        public static final int TrainerMindwanderHelp0=0x7f080016;
        public static final int TrainerMindwanderHelp1=0x7f080017;
        public static final int TrainerMindwanderHelp2=0x7f080018;
    }
    public static final class attr {
        public static final int helpTexts = 0x7f010000;
    }
    public static final class color {
        public static final int button = 0x7f060021;
        public static final int dimension_awareness = 0x7f060016;
        public static final int dimension_benchmark = 0x7f060015;
        public static final int dimension_calm = 0x7f06001b;
        public static final int dimension_control = 0x7f060018;
        public static final int dimension_distraction = 0x7f06001a;
        public static final int dimension_focus = 0x7f060017;
        public static final int dimension_locked = 0x7f060014;
        public static final int dimension_sustain = 0x7f060019;
        public static final int gray_0 = 0x7f060004;
        public static final int gray_0_50 = 0x7f060013;
        public static final int gray_0_75 = 0x7f06000e;
        public static final int gray_0_90 = 0x7f060009;
        public static final int gray_100 = 0x7f060000;
        public static final int gray_100_50 = 0x7f06000f;
        public static final int gray_100_75 = 0x7f06000a;
        public static final int gray_100_90 = 0x7f060005;
        public static final int gray_25 = 0x7f060003;
        public static final int gray_25_50 = 0x7f060012;
        public static final int gray_25_75 = 0x7f06000d;
        public static final int gray_25_90 = 0x7f060008;
        public static final int gray_50 = 0x7f060002;
        public static final int gray_50_50 = 0x7f060011;
        public static final int gray_50_75 = 0x7f06000c;
        public static final int gray_50_90 = 0x7f060007;
        public static final int gray_75 = 0x7f060001;
        public static final int gray_75_50 = 0x7f060010;
        public static final int gray_75_75 = 0x7f06000b;
        public static final int gray_75_90 = 0x7f060006;
        public static final int menu_dimension_text = 0x7f06001e;
        public static final int menu_header_background = 0x7f06001c;
        public static final int menu_header_text = 0x7f06001d;
        public static final int text_color = 0x7f06001f;
        public static final int text_highlight = 0x7f060020;
    }
    public static final class drawable {
        public static final int background_01 = 0x7f020000;
        public static final int background_splash = 0x7f020001;
        public static final int black_50 = 0x7f020002;
        public static final int button_awareness = 0x7f020003;
        public static final int button_awareness_normal = 0x7f020004;
        public static final int button_awareness_press = 0x7f020005;
        public static final int button_benchmark = 0x7f020006;
        public static final int button_benchmark_normal = 0x7f020007;
        public static final int button_benchmark_press = 0x7f020008;
        public static final int button_calm = 0x7f020009;
        public static final int button_calm_normal = 0x7f02000a;
        public static final int button_calm_press = 0x7f02000b;
        public static final int button_distraction = 0x7f02000c;
        public static final int button_distraction_normal = 0x7f02000d;
        public static final int button_distraction_press = 0x7f02000e;
        public static final int button_flexibility = 0x7f02000f;
        public static final int button_flexibility_normal = 0x7f020010;
        public static final int button_flexibility_press = 0x7f020011;
        public static final int button_focus = 0x7f020012;
        public static final int button_focus_normal = 0x7f020013;
        public static final int button_focus_press = 0x7f020014;
        public static final int button_register = 0x7f020015;
        public static final int button_register_normal_s = 0x7f020016;
        public static final int button_register_press_s = 0x7f020017;
        public static final int button_round = 0x7f020018;
        public static final int button_secretkey = 0x7f020019;
        public static final int button_secretkey_normal_s = 0x7f02001a;
        public static final int button_secretkey_press_s = 0x7f02001b;
        public static final int button_sustain = 0x7f02001c;
        public static final int button_sustain_normal = 0x7f02001d;
        public static final int button_sustain_press = 0x7f02001e;
        public static final int button_ui = 0x7f02001f;
        public static final int countdown_filled = 0x7f020020;
        public static final int countdown_open = 0x7f020021;
        public static final int countdown_open_shadow = 0x7f020022;
        public static final int dialog_background = 0x7f020023;
        public static final int dot = 0x7f020024;
        public static final int fade_dot = 0x7f020025;
        public static final int ff_background_big = 0x7f020026;
        public static final int ff_button = 0x7f020027;
        public static final int ff_button_press = 0x7f020028;
        public static final int ff_countdown1 = 0x7f020029;
        public static final int ff_countdown2 = 0x7f02002a;
        public static final int ff_countdown3 = 0x7f02002b;
        public static final int ff_explain_panel_background_s = 0x7f02002c;
        public static final int ff_explain_panel_firefly = 0x7f02002d;
        public static final int ff_explain_panel_title = 0x7f02002e;
        public static final int ff_firefly = 0x7f02002f;
        public static final int ff_gauge = 0x7f020030;
        public static final int ff_go_button = 0x7f020031;
        public static final int ff_go_button_normal_s = 0x7f020032;
        public static final int ff_go_button_press_s = 0x7f020033;
        public static final int ff_jar = 0x7f020034;
        public static final int ff_jarfill_1 = 0x7f020035;
        public static final int ff_jarfill_2 = 0x7f020036;
        public static final int ff_jarfill_3 = 0x7f020037;
        public static final int ff_jarfill_4 = 0x7f020038;
        public static final int ff_scoreboard = 0x7f020039;
        public static final int ff_star = 0x7f02003a;
        public static final int ff_star_pop = 0x7f02003b;
        public static final int ff_target_net = 0x7f02003c;
        public static final int fly = 0x7f02003d;
        public static final int ft_help = 0x7f02003e;
        public static final int gabor = 0x7f02003f;
        public static final int icon = 0x7f020040;
        public static final int lock = 0x7f020041;
        public static final int logo_app = 0x7f020042;
        public static final int logo_garvomex_small = 0x7f020043;
        public static final int main_dimension_background = 0x7f020044;
        public static final int main_top_background = 0x7f020045;
        public static final int ribbon = 0x7f020046;
        public static final int scoreboard = 0x7f020047;
        public static final int star1 = 0x7f020048;
        public static final int star2 = 0x7f020049;
        public static final int star3 = 0x7f02004a;
        public static final int take_a_deep_breath = 0x7f02004b;
    }
    public static final class id {
        public static final int aboutButton=0x7f0a0036;
        public static final int aboutTextView=0x7f0a0005;
        public static final int accountLayout=0x7f0a0007;
        public static final int appButton=0x7f0a0022;
        public static final int attentionSpinner=0x7f0a0012;
        public static final int awarenessLayout=0x7f0a0027;
        public static final int awarenessMasterLayout=0x7f0a0026;
        public static final int awarenessTextView=0x7f0a0025;
        public static final int benchmarkLayout=0x7f0a0024;
        public static final int benchmarkTextView=0x7f0a0023;
        public static final int button=0x7f0a0000;
        public static final int calmLayout=0x7f0a0033;
        public static final int chartTitleTextView=0x7f0a001d;
        public static final int closeButton=0x7f0a0002;
        public static final int contentLayout=0x7f0a0004;
        public static final int controlLayout=0x7f0a002d;
        public static final int cumulativeButton=0x7f0a0035;
        public static final int date=0x7f0a0039;
        public static final int distractionLayout=0x7f0a0031;
        public static final int emailButton=0x7f0a0009;
        public static final int emailEditText=0x7f0a0008;
        public static final int explainFooterTextView=0x7f0a000e;
        public static final int explainTextView=0x7f0a000c;
        public static final int focusLayout1=0x7f0a0029;
        public static final int focusLayout2=0x7f0a002a;
        public static final int focusLayout3=0x7f0a002b;
        public static final int gamePausedMenu=0x7f0a003b;
        public static final int gameView=0x7f0a0021;
        public static final int glSurfaceView=0x7f0a003a;
        public static final int goButton=0x7f0a000d;
        public static final int helpButton=0x7f0a0003;
        public static final int helpLayout=0x7f0a000f;
        public static final int helpTextView=0x7f0a0010;
        public static final int highScoreTextView=0x7f0a0019;
        public static final int highScoreTitleTextView=0x7f0a0018;
        public static final int imageView1=0x7f0a000a;
        public static final int imageView2=0x7f0a000b;
        public static final int keyButton=0x7f0a0034;
        public static final int lastScoreTextView=0x7f0a0016;
        public static final int lastScoreTitleTextView=0x7f0a0015;
        public static final int linearLayout=0x7f0a0006;
        public static final int locationSpinner=0x7f0a0014;
        public static final int mainLayout=0x7f0a0020;
        public static final int score=0x7f0a0038;
        public static final int scoreHistoryListView=0x7f0a001b;
        public static final int scoreHistoryTitleTextView=0x7f0a001a;
        public static final int scoreView=0x7f0a001c;
        public static final int secretKeyButton=0x7f0a001f;
        public static final int secretKeyEditText=0x7f0a001e;
        public static final int shareButton=0x7f0a0017;
        public static final int sustainLayout=0x7f0a002f;
        public static final int tFTextView1=0x7f0a0011;
        public static final int tFTextView2=0x7f0a0013;
        public static final int textView1=0x7f0a0028;
        public static final int textView2=0x7f0a002c;
        public static final int textView3=0x7f0a002e;
        public static final int textView4=0x7f0a0030;
        public static final int textView5=0x7f0a0032;
        public static final int titleView=0x7f0a0001;
        public static final int versionTextView=0x7f0a0037;
    }
    public static final class layout {
        public static final int button=0x7f030000;
        public static final int dialog=0x7f030001;
        public static final int dialog_about=0x7f030002;
        public static final int dialog_cumulative_scores=0x7f030003;
        public static final int dialog_email=0x7f030004;
        public static final int dialog_ff_explain=0x7f030005;
        public static final int dialog_help=0x7f030006;
        public static final int dialog_help_text=0x7f030007;
        public static final int dialog_mo_pre_survey=0x7f030008;
        public static final int dialog_score_history=0x7f030009;
        public static final int dialog_scores=0x7f03000a;
        public static final int dialog_secret_key=0x7f03000b;
        public static final int flycatcher=0x7f03000c;
        public static final int go_button=0x7f03000d;
        public static final int main=0x7f03000e;
        public static final int monitor=0x7f03000f;
        public static final int score_list_item=0x7f030010;
        public static final int splash=0x7f030011;
        public static final int trainer=0x7f030012;
    }
    public static final class raw {
        public static final int ca=0x7f050000;
        public static final int cb=0x7f050001;
        public static final int cc=0x7f050002;
        public static final int cd=0x7f050003;
        public static final int ce=0x7f050004;
    }
    public static final class string {
        public static final int About=0x7f07003f;
        public static final int Close=0x7f07001f;
        public static final int ConnectionTimeout=0x7f070012;
        public static final int Continue=0x7f070020;
        public static final int DimensionAwareness=0x7f07002d;
        public static final int DimensionBenchmark=0x7f07002c;
        public static final int DimensionCalm=0x7f070032;
        public static final int DimensionControl=0x7f07002f;
        public static final int DimensionDistraction=0x7f070031;
        public static final int DimensionFocus=0x7f07002e;
        public static final int DimensionSustain=0x7f070030;
        public static final int EmailFirst=0x7f07002a;
        public static final int EmailMismatch=0x7f070029;
        public static final int EmailSecond=0x7f07002b;
        public static final int EnrollmentProblem=0x7f070023;
        public static final int FFExplainButton=0x7f070019;
        public static final int FFHelpFocus=0x7f070037;
        public static final int FFHelpFooter=0x7f070038;
        public static final int FFHelpHelpFlex=0x7f07003a;
        public static final int FFHelpHelpFocus=0x7f070039;
        public static final int FFScoreHelpFlex0=0x7f07003c;
        public static final int FFScoreHelpFlex1=0x7f07003d;
        public static final int FFScoreHelpFocus0=0x7f07003b;
        public static final int FMGoHelp1=0x7f070035;
        public static final int FMHelp1=0x7f070033;
        public static final int FMHelp2=0x7f070034;
        public static final int FMScoreHelp1=0x7f070036;
        public static final int GreetingLoggedIn=0x7f070013;
        public static final int Help=0x7f07001e;
        public static final int HintEmail=0x7f070025;
        public static final int HintSecretKey=0x7f070022;
        public static final int LoginFail=0x7f070026;
        public static final int LoginNotConfirmed=0x7f070027;
        public static final int MonitorAttentionStateQuestion=0x7f070044;
        public static final int MonitorLocationQuestion=0x7f070045;
        public static final int Next=0x7f07001d;
        public static final int NoConnectionAvailableForLogin=0x7f070011;
        public static final int NotLoggedIn=0x7f070014;
        public static final int NotificationFlex=0x7f070043;
        public static final int NotificationFocus=0x7f070042;
        public static final int NotificationMonitor=0x7f070041;
        public static final int NotificationReminder=0x7f070040;
        public static final int Ok=0x7f07001a;
        public static final int Overview1=0x7f07004d;
        public static final int Overview2=0x7f07004e;
        public static final int Overview3=0x7f07004f;
        public static final int Overview4=0x7f070050;
        public static final int PasswordMismatch=0x7f070028;
        public static final int Previous=0x7f07001c;
        public static final int Submit=0x7f07001b;
        public static final int TitleAbout=0x7f07003e;
        public static final int TitleEmail=0x7f070024;
        public static final int TitleSecretKey=0x7f070021;
        public static final int TrainerMindwanderHelp0_0=0x7f070046;
        public static final int TrainerMindwanderHelp1_0=0x7f070047;
        public static final int TrainerMindwanderHelp1_1=0x7f070048;
        public static final int TrainerMindwanderHelp1_2=0x7f070049;
        public static final int TrainerMindwanderHelp1_3=0x7f07004a;
        public static final int TrainerMindwanderHelp2_0=0x7f07004b;
        public static final int TrainerMindwanderHelp2_1=0x7f07004c;
        public static final int WaitCommunicating=0x7f070016;
        public static final int WaitDownloading=0x7f070017;
        public static final int WaitLoading=0x7f070018;
        public static final int WaitSaving=0x7f070015;
        public static final int activity_flycatcher=0x7f070004;
        public static final int activity_monitor=0x7f070002;
        public static final int activity_trainer=0x7f070003;
        public static final int app_name=0x7f070000;
        public static final int button_about=0x7f070007;
        public static final int button_cumulative=0x7f07000c;
        public static final int button_email=0x7f070005;
        public static final int button_flycatcher=0x7f07000a;
        public static final int button_key=0x7f070006;
        public static final int button_monitor=0x7f070008;
        public static final int button_overview=0x7f070001;
        public static final int button_share=0x7f07000b;
        public static final int button_trainer=0x7f070009;
        public static final int more_coming=0x7f070010;
        public static final int share_chooser=0x7f07000d;
        public static final int share_content=0x7f07000f;
        public static final int share_subject=0x7f07000e;
    }
    public static final class style {
        public static final int TFDialog=0x7f090003;
        public static final int GarvoMex=0x7f090000;
        public static final int button=0x7f090002;
        public static final int text=0x7f090001;
    }
    public static final class styleable {
        /** Attributes that can be used with a Help.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #com_garvomex_adhd_ui_Help_helpTexts com.garvomex.adhd.ui:helpTexts}</code></td><td></td></tr>
           </table>
           @see #com_garvomex_adhd_ui_Help_helpTexts
         */
        public static final int[] com_garvomex_adhd_ui_Help = {
            0x7f010000
        };
        /**
          <p>This symbol is the offset where the {@link R.attr#helpTexts}
          attribute's value can be found in the {@link #com_garvomex_adhd_ui_Help} array.
        */
        public static final int com_garvomex_adhd_ui_Help_helpTexts = 0;
    }
}
