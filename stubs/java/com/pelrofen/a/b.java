// Stand-in for the card-scanner app's open API scan options (see a_2): holds what the caller sets.
package com.pelrofen.a;

public class b {
    protected String language;
    protected boolean returnCroppedImage;
    protected boolean saveCard;

    /** The recognition languages. */
    public void a(String language) {
        this.language = language;
    }

    /** Whether the cropped card image is handed back. */
    public void a(boolean returnCroppedImage) {
        this.returnCroppedImage = returnCroppedImage;
    }

    /** Whether the scanner app keeps the card. */
    public void b(boolean saveCard) {
        this.saveCard = saveCard;
    }
}
