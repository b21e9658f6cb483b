package com.km.snappyphotostickers.emoji.data;

/**
 * One emoji: either text (its unicode characters) or a sticker image (its drawable resource id).
 * A text emoji has the resource id -1; name and keyword are what the emoji search matches.
 */
public class Emoji {

    private String unicode;
    private String name;
    private String keyword;
    private int resourceId = -1;

    public static Emoji of(String unicode) {
        Emoji emoji = new Emoji();
        emoji.unicode = unicode;
        return emoji;
    }

    public static Emoji of(int resourceId) {
        Emoji emoji = new Emoji();
        emoji.resourceId = resourceId;
        return emoji;
    }

    /**
     * Hex code points separated by spaces, such as "1f600" or "26bd fe0f", become the emoji's
     * characters; any other text is kept as it is.
     */
    public static Emoji fromUnicode(String code) {
        if (code == null || !code.trim().matches("[0-9a-fA-F]{4,6}( +[0-9a-fA-F]{4,6})*")) {
            return of(code);
        }
        StringBuilder text = new StringBuilder();
        for (String codePoint : code.trim().split(" +")) {
            text.appendCodePoint(Integer.parseInt(codePoint, 16));
        }
        return of(text.toString());
    }

    public String getUnicode() {
        return unicode;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getResourceId() {
        return resourceId;
    }
}
