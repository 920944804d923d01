// Stand-in for the closed flow.frame ad framework: an ad network (source) and ad style pair.
package flow.frame.ad;

public class AdType {
    public final int source;
    public final int style;

    public AdType(int source, int style) {
        this.source = source;
        this.style = style;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdType && ((AdType) o).source == source && ((AdType) o).style == style;
    }

    @Override
    public int hashCode() {
        return source * 31 + style;
    }
}
