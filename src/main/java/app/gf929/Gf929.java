/*
 * Fills power and logarithm tables for base 3 modulo 929 once, then multiplies and inverts nonzero
 * elements through them: multiplying adds logarithms and inverting negates one, each modulo 928.
 * The zero and one elements are built only after both tables are filled.
 */
package app.gf929;

import v1.FieldElement;

/**
 * {@link FieldElement} を扱う、929 を位数とする有限体 GF(929).
 */
public final class Gf929 {

    public static final Gf929 INSTANCE = new Gf929();

    /**
     * 加法の単位元.
     */
    public final FieldElement zero;

    /**
     * 乗法の単位元.
     */
    public final FieldElement one;

    /**
     * {@code logTable[x] == log3(x)}. valid range [1, 929)
     */
    public final int[] logTable;

    /**
     * {@code expTable[n] == 3^n mod 929}.
     */
    public final int[] expTable;

    public Gf929() {
        final int p = 929;

        expTable = new int[p];
        logTable = new int[p];

        int x = 1;
        for (int i = 0; i < p; ++i) {
            expTable[i] = x;
            // x stays below 929, so x * 3 never exceeds 2784 and cannot overflow.
            x = (x * 3) % p;
        }
        // Stops before 928 because 3^928 mod 929 is 1 again, which would overwrite logTable[1]
        // with 928 instead of 0.
        for (int i = 0; i < p - 1; ++i) {
            logTable[expTable[i]] = i;
        }

        zero = new FieldElement(this, new int[] { 0 });
        one = new FieldElement(this, new int[] { 1 });
    }

    /**
     * {@code p} の乗法逆元を返す.
     *
     * @throws ArithmeticException {@code p == 0}の場合.
     */
    public final int inverse(final int p) {
        if (p == 0) {
            throw new ArithmeticException();
        }
        // Uses 3^(928 - log p) = 3^-log p, since 3^928 is 1.
        return expTable[((929 - 1) - logTable[p])];
    }

    public final int multiply(final int a, final int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // A sum of two logs may reach 1854; reducing modulo 928 keeps the index inside expTable.
        final int p = ((logTable[a] + logTable[b]) % (929-1));
        return expTable[p];
    }
}
