// Stand-in for the HTML text builder library, which no registry serves: builds <font> markup for
// Html.fromHtml, one element at a time.
package com.html.text.builder;

public class HtmlTextBuilder {
    private final StringBuilder html = new StringBuilder();
    private boolean tagOpen;
    private int openFonts;

    public HtmlTextBuilder font() {
        endTag();
        html.append("<font");
        tagOpen = true;
        openFonts++;
        return this;
    }

    public HtmlTextBuilder color(int color) {
        html.append(String.format(" color=#%06X", color & 0xFFFFFF));
        return this;
    }

    public HtmlTextBuilder text(String text) {
        endTag();
        html.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        return this;
    }

    /** Closes the innermost open font element; with none open it does nothing. */
    public HtmlTextBuilder close() {
        endTag();
        if (openFonts > 0) {
            html.append("</font>");
            openFonts--;
        }
        return this;
    }

    private void endTag() {
        if (tagOpen) {
            html.append('>');
            tagOpen = false;
        }
    }

    @Override
    public String toString() {
        return html.toString();
    }
}
