package com.taldatec.yueta.upload;

/**
 * Kind of an uploaded file; the prefix is the folder its objects are stored under.
 */
public enum FileCategory {
    Chat("chat"),
    Wish("wish"),
    Avastar("avatar"),
    Album("album"),
    Intro("intro");

    private final String prefix;

    FileCategory(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    public static FileCategory fromPrefix(String prefix) {
        for (FileCategory category : values()) {
            if (category.prefix.equals(prefix)) {
                return category;
            }
        }
        return null;
    }
}
