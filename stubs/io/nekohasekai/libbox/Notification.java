package io.nekohasekai.libbox;

/** Stand-in for a notification that the sing-box core asks the platform to show (not served). */
public final class Notification {
    private final String title;
    private final String body;

    public Notification(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
