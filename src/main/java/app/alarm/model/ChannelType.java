/*
 * Lists the notification channels the app uses, each with a numeric id, a channel name and a
 * user-facing description in Russian held as public final fields.
 */
package app.alarm.model;

/**
 * Типы наших нотификаций
 */
public enum ChannelType {

    PLAYER(1, "Nordaly player service",
            "Плеер активен"),
    ALARM_DELAYED(2, "Nordaly alarm snooze channel",
            "Будильник отложен"),
    CALL_WHILE_ALARM(3, "Nordaly call channel",
            "Вы принимали звонок во время будильника"),
    CLOSING_SERVICE(4, "Nordaly background service",
            "Фоновый сервис Nordaly"),
    ACTIVE_ALARM(5, "Nordaly alarm channel",
            "Будильник");

    /**
     * The ids run from 1 to 5 in declaration order, one distinct value per constant.
     */
    public final int channelId;
    public final String channelName;
    public final String channelDescription;

    ChannelType(int channelId, String name, String description) {
        this.channelId = channelId;
        this.channelName = name;
        this.channelDescription = description;
    }
}
