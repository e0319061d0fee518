/*
 * Holds one friend's profile and avatar fields, which are set one by one after construction; only
 * id is fixed. Picture width and height have setters but no getters and are used only to build the
 * avatar file name.
 */
package com.torvenia.dynasty;

/**
 * A Facebook friend as FacebookManager hands it to native code. Friends are equal by id. Names
 * not set are empty, not null, since they go to native code.
 */
public class Friend {
    /**
     * Final, and used by equals, hashCode and the file name, so a friend's identity never changes
     * after construction.
     */
    private final String id;
    private String name = "";
    private String firstName = "";
    private String lastName = "";
    private String url = "";
    private String imagePath = "";
    /**
     * Both flags are false until set.
     */
    private boolean isInGame;
    private boolean isImageSilhouette;
    /**
     * Both sizes stay 0 when unset, which gives a name such as "avatar_42_0x0.png".
     */
    private int pictureWidth;
    private int pictureHeight;

    public Friend(String id) {
        this.id = id;
    }

    /**
     * The avatar's file name in the files directory, e.g. "avatar_42_155x140.png". It is both the
     * download target and the cache that addFriend checks, so it is the same each time.
     */
    public String generateImageFilename() {
        // Width comes before height, e.g. id "7" with 155 and 140 gives "avatar_7_155x140.png";
        // the id goes in as it is, without escaping.
        return "avatar_" + id + "_" + pictureWidth + "x" + pictureHeight + ".png";
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isInGame() {
        return isInGame;
    }

    public void setIsInGame(boolean isInGame) {
        this.isInGame = isInGame;
    }

    public boolean isImageSilhouette() {
        return isImageSilhouette;
    }

    public void setIsImageSilhouette(boolean isImageSilhouette) {
        this.isImageSilhouette = isImageSilhouette;
    }

    public void setPictureWidth(int pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public void setPictureHeight(int pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof also rejects null; an instance of a subclass with the same id also counts as
        // equal.
        return other instanceof Friend && id.equals(((Friend) other).id);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals, so friends work as keys in hash-based collections.
        return id.hashCode();
    }
}
