package com.dorteno.amazingdodofree;

/*
 * Auto-generated file. DO NOT modify.
 */
public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int icon = 0x7f020000;
	}

	public static final class id {
		public static final int exitNo = 0x7f040002;
		public static final int exitYes = 0x7f040003;
		public static final int exit_dialog_bg = 0x7f040001;
		public static final int fb_dialog_title = 0x7f040000;
		public static final int gameLayout = 0x7f040004;
		public static final int game_gl_surfaceview = 0x7f040005;
	}

	public static final class layout {
		public static final int exit_dialog = 0x7f030000;
		public static final int facebook_entry = 0x7f030001;
		public static final int game_demo = 0x7f030002;
	}

	public static final class string {
		public static final int add_friend_accepted_str = 0x7f050019;
		public static final int add_friend_invitation_sent_str = 0x7f050017;
		public static final int add_friend_invitation_str = 0x7f05001a;
		public static final int add_friend_rejected_str = 0x7f050018;
		public static final int app_id = 0x7f050001;
		public static final int app_name = 0x7f050000;
		public static final int cache_str_0 = 0x7f05000d;
		public static final int cache_str_1 = 0x7f05000e;
		public static final int cache_str_2 = 0x7f05000f;
		public static final int cache_str_3 = 0x7f050010;
		public static final int cache_str_4 = 0x7f050011;
		public static final int cache_str_5 = 0x7f050012;
		public static final int cache_str_6 = 0x7f050013;
		public static final int cache_str_7 = 0x7f050014;
		public static final int cache_str_8 = 0x7f050015;
		public static final int cache_str_9 = 0x7f050016;
		public static final int cooperation_display_str = 0x7f05000c;
		public static final int facebook_level_str_patent_1 = 0x7f050007;
		public static final int facebook_level_str_patent_2 = 0x7f050008;
		public static final int facebook_str_patent_1 = 0x7f050002;
		public static final int facebook_str_patent_2 = 0x7f050003;
		public static final int facebook_str_patent_3 = 0x7f050004;
		public static final int facebook_str_patent_game_info = 0x7f050005;
		public static final int facebook_str_patent_intro = 0x7f050006;
		public static final int guest_str = 0x7f05000a;
		public static final int uploading_str = 0x7f050009;
		public static final int versus_display_str = 0x7f05000b;
	}
}
