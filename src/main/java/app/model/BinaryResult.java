/*
 * Plain holder pairing a name with a byte array; both public fields start out null.
 */
package app.model;

public class BinaryResult {
    public String name;
    public byte[] data;
}
