import com.wm.g11n.io.charset.wmCharset;
import com.wm.g11n.io.charset.wmCharsetDecoder;
import com.wm.g11n.io.charset.wmCharsetEncoder;
import com.wm.g11n.io.charset.wmCharsetProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CodingErrorAction;

public class ISO2022JPCoderTest {

    public ISO2022JPCoderTest() {
        super();
    }

    public static void main(String[] args) {
        try {
            wmCharsetProvider wmcsp = new wmCharsetProvider();

            wmCharset wmcs = (wmCharset)wmcsp.charsetForName("WM_ibm-935_p110-1999");
            wmCharsetEncoder ibm935Encoder = (wmCharsetEncoder)wmcs.newEncoder();
            wmCharsetDecoder ibm935Decoder = (wmCharsetDecoder)wmcs.newDecoder();
            // Malformed bytes decode to a replacement instead of throwing.
            ibm935Decoder.onMalformedInput(CodingErrorAction.REPLACE);
            File fl = new File("\\tmp\\yahoo_2022.htm");
            if(fl.exists()) {
                FileInputStream is = new FileInputStream(fl);
                InputStreamReader ir = new InputStreamReader(is,"ISO2022JP");
                BufferedReader bis = new BufferedReader(ir);
                bis.read();
                String src = bis.readLine();
                src = "\u250fa\u250e";

                if(src!= null) {
                    System.out.println("%%%%%%%%%%%%%%%%");
                    System.out.println(src);
                    ByteBuffer destBb = ibm935Encoder.encode(CharBuffer.wrap(src));
                    byte[] dest = destBb.array();
                    // Reference bytes from the JDK's own CP935 encoder, for comparison with the
                    // provider's output above.
                    byte[] dest2 = src.getBytes("CP935");
                    for(int i = 0;i < destBb.limit(); i++) {
                        System.out.print(Integer.toHexString(dest[i]&0xff)+" ");
                    }
                    // Ends the provider's hex line. The JDK's hex line has no newline after it, so
                    // the decoded text follows on that same line.
                    System.out.println("");
                    for(int i = 0;i < dest2.length; i++) {
                        System.out.print(Integer.toHexString(dest2[i]&0xff)+" ");
                    }
                    CharBuffer sourceBb = ibm935Decoder.decode(destBb);
                    System.out.println(sourceBb.toString());
                    src = bis.readLine();
                }
                else{
                    bis.close();
                    ir.close();
                    is.close();
                }
            }
            else {
                System.out.println("File doesn't exist. Exiting.");
                System.exit(0);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
    }
}
