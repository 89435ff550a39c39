package app.alarm.model;

/** Коды сообщений, передаваемых между фрагментами */
public enum FragmentMessage {

    MESSAGE_MUSIC_FRAGMENT_ALBUM,
    MESSAGE_MUSIC_FRAGMENT_ARTIST,
    MESSAGE_MUSIC_FRAGMENT_FILE,
    MESSAGE_MUSIC_FRAGMENT_LIST,

    MESSAGE_ALARM_FRAGMENT,
}
