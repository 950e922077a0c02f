package com.criteo.publisher.b;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for the Criteo SDK's internal stream helper (an ad service; see Criteo): reads a stream as UTF-8 text. */
public class j {

    public static String a(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(ByteStreams.toByteArray(stream), StandardCharsets.UTF_8);
        }
    }
}
