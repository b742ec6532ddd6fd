package com.belravel.residemenu;

/**
 * Resource ids used by this library.
 */
public final class R {
	private R() {
	} // prevent instantiation

	public static final class id {
		public static final int sv_left_menu = 2131365868;
		public static final int sv_right_menu = 2131365870;

		public static final int iv_background = 2131364016;
		public static final int iv_icon       = 2131364017;
		public static final int iv_shadow     = 2131364018;

		public static final int layout_left_menu  = 2131364044;
		public static final int layout_right_menu = 2131364045;

		public static final int nav_divider   = 2131364383;
		public static final int nav_menu_logo = 2131364395;

		public static final int sv_menu_holder = 2131365869;
		public static final int tv_title       = 2131366087;

		private id() {
		} // prevent instantiation
	}

	public static final class drawable {
		public static final int ic_launcher        = 2131231364;
		public static final int nav_panel_divider  = 2131232035;
		public static final int shadow             = 2131232340;

		private drawable() {
		} // prevent instantiation
	}

	public static final class dimen {
		public static final int reside_scrollview_width = 2131165818;

		private dimen() {
		} // prevent instantiation
	}

	public static final class string {
		public static final int app_name = 2131886771;

		private string() {
		} // prevent instantiation
	}

	public static final class layout {
		public static final int residemenu_custom             = 2131559347;
		public static final int residemenu_custom_left_scrollview  = 2131559348;
		public static final int residemenu_custom_right_scrollview = 2131559349;
		public static final int residemenu_item               = 2131559350;

		private layout() {
		} // prevent instantiation
	}
}
