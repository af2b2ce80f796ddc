package com.aviary.image.sdk.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CopyUtils {

    /** Copies all of input to output and closes input; returns the number of bytes copied. */
    public static long copy( InputStream input, OutputStream output ) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        try {
            for ( int n; ( n = input.read( buffer ) ) > 0; count += n ) {
                output.write( buffer, 0, n );
            }
        } finally {
            input.close();
        }
        return count;
    }
}
