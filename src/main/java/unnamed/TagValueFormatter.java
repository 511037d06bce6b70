/*
 * Builds display strings for BmpHeaderDirectory tags. getDescription picks a formatter by tag
 * number: enum-valued tags use the enum's toString, numeric ones are printed as 16.16 fixed point
 * or padded hex, and any other tag goes to the base class. Each describer returns null when the
 * directory has no value for its tag.
 */
package unnamed;

import com.drew.metadata.bmp.BmpHeaderDirectory;

import java.text.DecimalFormat;

public class TagValueFormatter extends BaseListAdapter<BmpHeaderDirectory>
{
        public TagValueFormatter(BmpHeaderDirectory directory)
        {
            super(directory);
        }

        public String getHeaderTypeDescription()
        {
            BmpHeaderDirectory.BitmapType b = directory.getBitmapType();
            return b == null ? null : b.toString();
        }

        public String getColorEncodingDescription()
        {
            Enum e = directory.getColorEncoding();
            return e == null ? null : e.toString();
        }

    @Override
    public String getDescription(int tagType)
    {
        // Tags 17 to 19 use fixed-point formatting and tags 12 to 15 use 8-digit hex. A tag listed
        // here never reaches the base class.
        switch (tagType) {
            case -2:
                return getHeaderTypeDescription();
            case 5:
                return getCompressionDescription();
            case 10:
                return getRenderingDescription();
            case 11:
                return getColorEncodingDescription();
            case 16:
                return getColorSpaceTypeDescription();
            case 17:
            case 18:
            case 19:
                return formatFixedPoint(directory.getLongObject(tagType));
            case 20:
                return getRenderingIntentDescription();
            case 12:
            case 13:
            case 14:
            case 15:
                return formatHex(directory.getLongObject(tagType), 8);
        }
        return super.getDescription(tagType);
    }

    public String getCompressionDescription()
    {
        BmpHeaderDirectory.Compression h = directory.getCompression();

        if (h != null) {
            return h.toString();
        }
        // fall back to the raw value when it matches no known constant
        Integer value = directory.getInteger(5);
        // A stored value with no matching Compression constant, such as 7, is shown as "Illegal
        // value 0x7"; only a missing value gives null.
        return (value == null) ? null : ("Illegal value 0x" + Integer.toHexString(value));
    }

    public String getRenderingDescription()
    {
        BmpHeaderDirectory.RenderingHalftoningAlgorithm i = directory.getRendering();
        return i == null ? null : i.toString();
    }

    public String getRenderingIntentDescription()
    {
        BmpHeaderDirectory.RenderingIntent j = directory.getRenderingIntent();
        return j == null ? null : j.toString();
    }

    public static String formatHex(Long value, int minWidth)
    {
        return value == null ? null : formatHex(value.longValue(), minWidth);
    }

    public static String formatHex(long value, int minWidth)
    {
        // The width is spliced into the pattern, so formatHex(255, 8) uses "%08X" and gives
        // "0x000000FF". Values longer than the width are not cut.
        return String.format("0x%0" + minWidth + "X", value);
    }

    public static String formatFixedPoint(Long raw)
    {
        return raw == null ? null : formatFixedPoint(raw.longValue());
    }

    /** Formats a 16.16 fixed point value. */
    public static String formatFixedPoint(long raw)
    {
        // Dividing by 65536 moves the binary point 16 places. For example, raw 98304 gives 1.5,
        // printed as "1.5" with at most three decimals.
        double F = (raw / (double)0x10000);
        return new DecimalFormat("0.###").format(F);
    }

    public String getColorSpaceTypeDescription()
    {
        BmpHeaderDirectory.ColorSpaceType g = directory.getColorSpaceType();
        return g == null ? null : g.toString();
    }
}
