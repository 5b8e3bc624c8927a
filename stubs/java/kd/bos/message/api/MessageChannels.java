// Stand-in for the platform's kd.bos.message.api.MessageChannels: the channels a message can be sent through.
package kd.bos.message.api;

public enum MessageChannels {
    SMS("sms"),
    EMAIL("email");

    private final String number;

    MessageChannels(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
