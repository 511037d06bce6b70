/*
 * Holds an immutable latitude/longitude pair with value equality. Its static helpers split a
 * decimal coordinate into degrees, minutes and seconds, format it as text, and build a decimal
 * coordinate back from degree, minute and second fractions.
 */
package unnamed;

import java.text.DecimalFormat;

public final class GeoCoordinate
{

    private final double latitude;
    private final double longitude;

    public GeoCoordinate(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || GeoCoordinate.class != o.getClass())
        {
            return false;
        }

        GeoCoordinate that = (GeoCoordinate) o;

        // Unlike ==, Double.compare treats NaN as equal to itself and treats 0.0 and -0.0 as
        // different.
        if (Double.compare(that.latitude, latitude) != 0)
        {
            return false;
        }
        return Double.compare(that.longitude, longitude) == 0;

    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        // Both zeros map to 0L here, because -0.0 != 0.0 is false. So 0.0 and -0.0 hash alike even
        // though equals tells them apart.
        temp = latitude != 0.0d ? Double.doubleToLongBits(latitude) : 0L;
        result = (int) (temp ^ (temp >>> 32));
        temp = longitude != 0.0d ? Double.doubleToLongBits(longitude) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return latitude + ", " + longitude;
    }

    public static double[] toDegreesMinutesSeconds(double coord)
    {
        // the sign is kept on the degrees component only
        double mod = Math.abs(coord % 1 * 60);
        double degrees = (int) coord;
        // For -0.5 the int cast gives 0 and drops the sign, so -0.0 is used to keep it. By
        // contrast, -12.5 gives degrees -12, minutes 30 and seconds 0.
        if (degrees == 0 && coord < 0)
        {
            degrees = -0.0d;
        }
        double minutes = (int) mod;
        double seconds = mod % 1 * 60;
        return new double[]{degrees, minutes, seconds};
    }

    public static String formatDms(double coord)
    {
        double[] dms = toDegreesMinutesSeconds(coord);

        // Prints up to two decimals with no trailing zeros, so 12.5 becomes 12° 30' 0".
        DecimalFormat format = new DecimalFormat("0.##");
        return String.format("%s° %s' %s\"", format.format(dms[0]), format.format(dms[1]),
                format.format(dms[2]));
    }

    public static Double parseCoordinate(Fraction degrees, Fraction min, Fraction sec, boolean isNegative)
    {
        // Degrees are taken as absolute and the sign comes only from isNegative. For example, 10,
        // 30 and 36 give 10 + 0.5 + 0.01 = 10.51. A NaN from any part yields null instead.
        double coord = Math.abs(degrees.doubleValue()) + (min.doubleValue() / 60) + (sec.doubleValue() / (60 * 60));

        if (Double.isNaN(coord))
        {
            return null;
        }
        else
        {
            if (isNegative)
            {
                coord = -coord;
            }
        }

        return coord;
    }

}
