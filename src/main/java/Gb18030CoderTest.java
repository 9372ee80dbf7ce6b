/*
 * Reads gbtest.txt line by line as GB18030 through the JDK, then round-trips each line through the
 * provider's WM_GB-18030-2000 encoder and decoder. For each line it prints the text, the encoded
 * bytes in hex, the encoder's count, the decoded text passed through native2ascii, and the
 * decoder's count. The encoder and decoder are created once and reused for every line.
 */
import com.wm.g11n.io.charset.wmCharset;
import com.wm.g11n.io.charset.wmCharsetDecoder;
import com.wm.g11n.io.charset.wmCharsetEncoder;
import com.wm.g11n.io.charset.wmCharsetProvider;
import com.wm.g11n.util.encodingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CodingErrorAction;

public class Gb18030CoderTest {

    public Gb18030CoderTest() {
    }

    public static void main(String[] args) {
            try
            {
                wmCharsetProvider wmcsp = new wmCharsetProvider();
                wmCharset wmcs = (wmCharset)wmcsp.charsetForName("WM_GB-18030-2000");
                BufferedReader bis = null;
                String src = null;
                wmCharsetEncoder gb18030Encoder = (wmCharsetEncoder)wmcs.newEncoder();
                wmCharsetDecoder gb18030Decoder = (wmCharsetDecoder)wmcs.newDecoder();
                // Malformed byte sequences are replaced while decoding, instead of raising an
                // exception that would end the loop through the catch block.
                gb18030Decoder.onMalformedInput(CodingErrorAction.REPLACE);
                File fl = new File("gbtest.txt");
                if(fl.exists()) {
                    FileInputStream is = new FileInputStream(fl);
                    InputStreamReader ir = new InputStreamReader(is,"GB18030");
                    bis = new BufferedReader(ir);
                    // Discards the first character of the file, so the first line printed starts
                    // from its second character.
                    bis.read();
                    while((src = bis.readLine())!=null) {
                            System.out.println("%%%%%%%%%%%%%%%%");
                            System.out.println(src);
                            ByteBuffer destBb = gb18030Encoder.encode(CharBuffer.wrap(src));
                            // array() returns the whole backing array, which may extend past the
                            // buffer's limit, so only the bytes up to the limit are printed.
                            byte[] dest = destBb.array();
                            for(int i = 0;i < destBb.limit(); i++) {
                                // Masking with 0xff turns the signed byte into 0 to 255, so byte
                                // -127 prints as 81 rather than ffffff81.
                                System.out.print(Integer.toHexString(dest[i]&0xff)+" ");
                            }
                            System.out.println("Bytes In: " + gb18030Encoder.getCount());
                            // Reading array() and indexing into it leave the buffer's position
                            // unchanged, so the decoder sees all the encoded bytes.
                            CharBuffer sourceBb = gb18030Decoder.decode(destBb);
                            System.out.println(encodingUtils.native2ascii(sourceBb.toString()));
                            System.out.println("Bytes Out: " + gb18030Decoder.getCount());
                    }
                    bis.close();
                    ir.close();
                    is.close();
                 }
                else {
                    System.out.println("File doesn't exist. Exiting.");
                    System.exit(0);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Failures exit with status 0, just as a missing file does.
                System.exit(0);
            }

    }


}
