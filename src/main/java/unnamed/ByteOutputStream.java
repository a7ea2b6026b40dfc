package unnamed;

import java.io.ByteArrayOutputStream;

public class ByteOutputStream extends ByteArrayOutputStream {
}
