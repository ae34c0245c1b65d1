/*
 * Column-name constants for each table. DataBaseHelper uses them in its SQL, and callers of the
 * provider use them as ContentValues keys. Constants with the same value, such as NAME in every
 * class being "name", name the same SQL column in whichever table is targeted, so the classes can
 * be swapped for those columns.
 */
package com.zalvilor.android.keyboard.db;

public class TableColumns {
	/**
	 * theme_id is the primary key and rowid alias. install_type only exists from version 107,
	 * where the upgrade sets it to 0, 1 or 2 based on the theme id.
	 */
	public static class ThemeInfoColumns {
		public static final String THEME_ID = "theme_id";
		public static final String NET_ID = "net_id";
		public static final String NAME = "name";
		public static final String PACKAGE_NAME = "package_name";
		public static final String FILE_PATH = "file_path";
		public static final String PREVIEW_URL = "preview_url";
		public static final String INSTALL_TYPE = "install_type";
		public static final String SELECT_TYPE = "select_type";
		public static final String DOWNLOAD_TIME = "download_time";
	}

    public static class EmojiInfoColumns {
        public static final String EMOJI_ID = "emoji_id";
        public static final String NET_ID = "net_id";
        public static final String NAME = "name";
        public static final String PACKAGE_NAME = "package_name";
        public static final String FILE_PATH = "file_path";
        public static final String PREVIEW_URL = "preview_url";
        public static final String SELECT_TYPE = "select_type";
        public static final String DOWNLOAD_TIME = "download_time";
    }

    public static class FontInfoColumns {
        public static final String FONT_ID = "font_id";
        public static final String NET_ID = "net_id";
        public static final String NAME = "name";
        public static final String PACKAGE_NAME = "package_name";
        public static final String FILE_PATH = "file_path";
        public static final String PREVIEW_URL = "preview_url";
        public static final String SELECT_TYPE = "select_type";
        public static final String DOWNLOAD_TIME = "download_time";
    }
    /**
     * use_type was added at version 106 with a default of 1 for rows that already existed.
     */
    public static class SoundInfoColumns {
        public static final String Sound_ID = "sound_id";
        public static final String NET_ID = "net_id";
        public static final String NAME = "name";
        public static final String PACKAGE_NAME = "package_name";
        public static final String FILE_PATH = "file_path";
        public static final String PREVIEW_URL = "preview_url";
        public static final String SELECT_TYPE = "select_type";
        public static final String DOWNLOAD_TIME = "download_time";
        public static final String USE_TYPE = "use_type";
    }

    public static class StickerInfoColumns {
        public static final String STICKER_ID = "sticker_id";
        public static final String NET_ID = "net_id";
        public static final String NAME = "name";
        public static final String PACKAGE_NAME = "package_name";
        public static final String FILE_PATH = "file_path";
        public static final String PREVIEW_URL = "preview_url";
        public static final String SELECT_TYPE = "select_type";
        public static final String DOWNLOAD_TIME = "download_time";
        public static final String UNZIP_PATH = "unzip_path";
        public static final String DETAIL_URL = "detail_url";
        public static final String BANNER_URL = "banner_url";
    }

    /**
     * The shortcut table has no primary key, so id is not unique and is not filled in
     * automatically.
     */
    public static class ShortCutInfoColumns {
        public static final String ID = "id";
        public static final String SHORTCUT = "shortcut";
        public static final String WORD = "word";
    }

    /**
     * These columns belong to the event table. Every one is stored as text, including the creation
     * time, and the provider does not expose this table.
     */
    public interface EventInfoColums {
        public static final String ID = "id";  // uuid
        public static final String COLLECTION = "collection";  // data collection type
        public static final String CREATE_TIME = "create_time"; // happen data time
        public static final String DATA = "data";
    }
}
