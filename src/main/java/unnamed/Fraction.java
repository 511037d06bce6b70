package unnamed;

import java.io.Serializable;

/**
 * <p>Represents a fraction of two long values. This implementation is
 * immutable.</p>
 */
public class Fraction extends Number implements Comparable<Fraction>, Serializable {

    // Instance fields
    /////////////////////////////////////////////////////////////////////////

    /**
     * The numerator of this fraction.
     */
    private final long numerator;

    /**
     * The denominator of this fraction.
     */
    private final long denominator;

    // Constructors
    /////////////////////////////////////////////////////////////////////////

    /**
     * <p>Constructs a new <code>Fraction</code>.</p>
     *
     * @param numerator   the top of the fraction
     * @param denominator the bottom of the fraction
     */
    public Fraction(final long numerator, final long denominator) {
        // Stores both parts as given: no reduction, no sign change, and a zero denominator is
        // accepted.
        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * Formats the fraction, as a short decimal when supportPlain is set and it fits.
     */
    public String format(boolean supportPlain) {
        // For n/0 with n nonzero the raw "n/0" is returned; 0/0 falls through to isInteger and
        // prints "0".
        if (denominator == 0 && numerator != 0) {
            return this.toString();
        }

        if (isInteger()) {
            // Whole values print as integers, e.g. 6/3 gives "2".
            return Integer.toString(this.intValue());
        }

        // Numerator is nonzero here, since isInteger already took 0/x. Example: 2/8 becomes 1/4
        // and is formatted again.
        if (numerator != 1 && denominator % numerator == 0) {
            long div = denominator / numerator;
            Fraction fraction = new Fraction(1, div);
            return fraction.format(supportPlain);
        }

        Fraction fraction = this.reduce();

        if (supportPlain) {
            String plain = Double.toString(fraction.doubleValue());
            // A decimal is used only when shorter than five characters: 3/4 gives "0.75", but 1/3
            // gives "1/3".
            if (plain.length() < 5) {
                return plain;
            }
        }

        return fraction.toString();
    }

    public boolean sameValue(Fraction that) {
        return that.doubleValue() == this.doubleValue();
    }

    /**
     * @see java.lang.Number#byteValue()
     */
    @Override
    public final byte byteValue() {
        return ((byte) doubleValue());
    }

    /**
     * <p>Gets the fraction as a <code>double</code>.  This calculates the fraction
     * as the numerator divised by the denominator.</p>
     *
     * @return the fraction as a <code>double</code>
     * @see java.lang.Number#doubleValue()
     */
    @Override
    public double doubleValue() {
        // A zero numerator short-circuits, so 0/0 yields 0 instead of NaN; n/0 yields an infinity.
        return numerator == 0 ? 0d : (double) numerator / (double) denominator;
    }

    /**
     * <p>Compares this object to another based on the value.</p>
     *
     * @param obj the object to compare to
     * @return true if equal
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null || !(obj instanceof Fraction)) {
            return false;
        }
        final Fraction other = (Fraction) obj;
        // Equality is by value, so 1/2 equals 2/4.
        return doubleValue() == other.doubleValue();
    }

    /**
     * @see java.lang.Number#floatValue()
     */
    @Override
    public float floatValue() {
        return numerator == 0 ? 0f : (float) numerator / (float) denominator;
    }

    /**
     * <p>Gets the denominator.</p>
     *
     * @return the denominator.
     */
    public final long getDenominator() {
        return (this.denominator);
    }

    /**
     * <p>Gets the numerator.</p>
     *
     * @return the numerator.
     */
    public final long getNumerator() {
        return (this.numerator);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return Double.valueOf(doubleValue()).hashCode();
    }

    public Fraction reciprocal() {
        // A zero numerator gives a result with a zero denominator.
        return new Fraction(denominator, numerator);
    }

    /**
     * @see java.lang.Number#intValue()
     */
    @Override
    public final int intValue() {
        return ((int) doubleValue());
    }

    /**
     * <p>Reduces the fraction to the smallest values for the numerator and
     * denominator.</p>
     *
     * @return the reduced fraction
     */
    public Fraction reduce() {
        // Example: 6/8 has gcd 2 and becomes 3/4. The gcd is non-negative, so signs stay where
        // they were.
        final long gcd = gcd(numerator, denominator);
        return new Fraction(numerator / gcd, denominator / gcd);

    }

    /**
     * <p>Is the modulus zero?</p>
     *
     * @return <code>true</code> if the fraction is an integer or is zero.
     */
    public boolean isInteger() {
        // True for whole values such as 6/3 and 0/5, and also for 0/0.
        return denominator == 1
                || (denominator != 0 && numerator % denominator == 0)
                || (denominator == 0 && numerator == 0);
    }

    public boolean isZero() {
        return numerator == 0 || denominator == 0;
    }

    /**
     * @see java.lang.Number#longValue()
     */
    @Override
    public final long longValue() {
        return ((long) doubleValue());
    }

    /**
     * @see java.lang.Number#shortValue()
     */
    @Override
    public final short shortValue() {
        return ((short) doubleValue());
    }

    /**
     * <p>Gets the fraction as a <code>String</code>.</p>
     *
     * @return a <code>String</code> version of the fraction
     */
    @Override
    public String toString() {
        return numerator + "/" + denominator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Fraction o) {
        // Orders by double value, so 1/2 and 2/4 compare as equal, in line with equals.
        return Double.compare(doubleValue(), o.doubleValue());
    }

    /**
     * <p>The greatest common divisor of two values.</p>
     *
     * @param p a value
     * @param q a value
     * @return the greatest common divisor
     */
    private static long gcd(long p, long q) {
        // Euclid on absolute values, e.g. gcd(-12, 18) gives 6; if one argument is zero, the
        // other's absolute value is returned.
        long p1 = p;
        long q1 = q;
        if (p1 < 0) {
            p1 = -p1;
        }
        if (q1 < 0) {
            q1 = -q1;
        }
        while (p1 != 0 && q1 != 0) {
            if (p1 > q1) {
                p1 %= q1;
            } else {
                q1 %= p1;
            }
        }
        return p1 == 0 ? q1 : p1;
    }
}
