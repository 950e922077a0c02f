package ads.banner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.HttpCookie;

/**
 *	Utility class used to serialize/deserialize {@link HttpCookie}s to and from hex strings.
 */
public final class CookieSerializer implements Serializable {

    /**
     * Changing this value makes strings written before the change fail to deserialize, so
     * deserialize returns null for them.
     */
    public static final long serialVersionUID = 2064381394822046912L;

    /**
     * Looked up again on every isHttpOnly and setHttpOnly call; writeObject never writes it to the
     * stream.
     */
    public Field httpOnlyField;

    /**
     * Never written by default serialization; writeObject and readObject carry its fields one by
     * one.
     */
    public transient HttpCookie cookie;

    /**
     * Used to deserialize a HTTP only cookie from its
     * serialized (hex formatted) string.
     * @see ObjectInputStream#readObject()
     * @param inputStream the ObjectInputStream that is being read from.
     * @throws IOException if errors are encountered during deserialization.
     * @throws ClassNotFoundException if CookieSerializer is not found.
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException  {
        /* Note: order is important here */
        final String name = (String) inputStream.readObject();
        // Fields carry no names in the stream, so each read must match the type and position of
        // its write in writeObject.
        final String value = (String) inputStream.readObject();
        this.cookie = new HttpCookie(name, value);

        this.cookie.setComment((String) inputStream.readObject());
        this.cookie.setCommentURL((String) inputStream.readObject());

        this.cookie.setDomain((String) inputStream.readObject());
        // Max age is a primitive long, so it is read with readLong, not readObject.
        this.cookie.setMaxAge(inputStream.readLong());
        this.cookie.setPath((String) inputStream.readObject());
        this.cookie.setPortlist((String) inputStream.readObject());

        this.cookie.setVersion(inputStream.readInt());

        this.cookie.setSecure(inputStream.readBoolean());
        this.cookie.setDiscard(inputStream.readBoolean());

        /********** Handle the HTTP only case manually **********/
        setHttpOnly(inputStream.readBoolean());
    }

    /**
     * Used to serialize a HTTP only cookie.
     * The HTTP only flag is read through reflection.
     * @see ObjectOutputStream#writeObject(Object)
     * @param outputStream the ObjectOutputStream that is being written to.
     * @throws IOException if errors are encountered during serialization.
     */
    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        /* Note: order is important here */
        outputStream.writeObject(this.cookie.getName());
        outputStream.writeObject(this.cookie.getValue());

        outputStream.writeObject(this.cookie.getComment());
        outputStream.writeObject(this.cookie.getCommentURL());

        outputStream.writeObject(this.cookie.getDomain());
        outputStream.writeLong(this.cookie.getMaxAge());
        outputStream.writeObject(this.cookie.getPath());
        outputStream.writeObject(this.cookie.getPortlist());

        outputStream.writeInt(this.cookie.getVersion());

        outputStream.writeBoolean(this.cookie.getSecure());
        outputStream.writeBoolean(this.cookie.getDiscard());

        outputStream.writeBoolean(isHttpOnly());
    }

    /**
     * Used to serialize a HTTP only cookie to a hex string.
     * @param cookie the cookie to serialize.
     * @return returns a serialized hex string
     * representation of the provided cookie, or null on error.
     */
    public String serialize(final HttpCookie cookie) {
        // Kept on the instance because writeObject, run by the stream, reads the cookie from here.
        this.cookie = cookie;
        String cookieString = null;
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
        // Writing this instance makes the stream call the private writeObject above.
        new ObjectOutputStream(outputStream).writeObject(this);
        } catch (IOException e) {
            return cookieString;
        }

        cookieString = toHex(outputStream.toByteArray());
        return cookieString;
    }

    /**
     * Init the Httponly field for usage.
     * @throws NoSuchFieldException Throws when this field does not exist.
     */
    public final void initHttpOnlyField() throws NoSuchFieldException {
        this.httpOnlyField = this.cookie.getClass().getDeclaredField("httpOnly");
        this.httpOnlyField.setAccessible(true);
    }

    /**
     * Used to convert a previously serialized hex formatted
     * cookie string into a byte array
     * @param hexString the cookie string to convert.
     * @return returns a byte[] representation of the provided
     * string
     */
    public final byte[] hexToBytes(String hexString) {
        // Expects an even length: an odd one throws at charAt(i + 1). A non-hex character yields a
        // wrong byte without error. Example: "0aff" gives {0x0A, (byte) 0xFF}.
        final int hStringLen = hexString.length();
        final byte[] byteArray = new byte[hStringLen / 2];
        for (int i = 0; i < hStringLen; i += 2) {
            byteArray[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
                                  + Character.digit(hexString.charAt(i + 1), 16));
        }
        return byteArray;
    }

    /**
     * Used to deserialize a serialized object (hex formatted).
     * @param cookieString the hex string to deserialize.
     * @return Returns the deserialized {@link HttpCookie}
     * or null if an exception occurred.
     *
     */
    public HttpCookie deserialize(final String cookieString) {

        HttpCookie cookie = null;
        // A null string throws here rather than returning null.
        final ByteArrayInputStream inputStream = new ByteArrayInputStream(hexToBytes(cookieString));

        try {
            // The stream builds a new CookieSerializer whose readObject rebuilds the cookie.
            cookie = ((CookieSerializer) new ObjectInputStream(inputStream).readObject()).cookie;
        } catch (IOException ignored) {
        } catch (ClassNotFoundException ignored) {
        }
        return cookie;
    }

    /**
     * Used to check if the current {@link HttpCookie} is
     * marked as HTTP only, read through reflection.
     * @return returns true if the cookie is
     * marked as HTTP only, otherwise false.
     */
    public final boolean isHttpOnly() {
        try {
            initHttpOnlyField();
            // Falls back to false when the platform cookie has no readable httpOnly field, so that
            // flag is then written as false.
            return (Boolean) this.httpOnlyField.get(this.cookie);

        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (IllegalArgumentException ignored) {
        }

        return false;
    }

    /**
     * Used to mark the current {@link HttpCookie} as HTTP only,
     * written through reflection.
     * @param httpOnly true if the cookie should be set as an httponly cookie.
     */
    public final void setHttpOnly(final boolean httpOnly) {
        try {
            initHttpOnlyField();
            this.httpOnlyField.set(this.cookie, Boolean.valueOf(httpOnly));

        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Used to Convert a byte[] array to a Hexadecimal string.
     * @param byteArray the byte[] array to convert
     * @return returns the hexadecimal string representation of the provided byte[] array
     */
    public final String toHex(final byte[] byteArray ) {
        final StringBuilder stringBuilder = new StringBuilder(byteArray.length * 2);
        for (byte b : byteArray) {
            // Masks to the unsigned value, e.g. byte -1 becomes 255 and prints "ff".
            final int i = b & 0xFF;

            // Pads to two digits, e.g. 0x0A gives "0a", so hexToBytes can read fixed pairs.
            if (i < 0x10)
                stringBuilder.append('0');

            stringBuilder.append(Integer.toHexString(i));
        }
        return stringBuilder.toString();
    }
}
