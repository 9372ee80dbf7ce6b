import com.ibm.icu.text.Normalizer;

import java.text.StringCharacterIterator;

public class UTF8CoderTest {
    public UTF8CoderTest() {
        super();
    }


    public static String XmlNumericEncode(String pstrSource) {
    StringCharacterIterator iterator = new StringCharacterIterator(pstrSource);
    StringBuffer sbufResult = new StringBuffer();

    for(char oneChar = iterator.first(); oneChar != StringCharacterIterator.DONE; oneChar = iterator.next()){
      // Works per UTF-16 unit, so a supplementary character gives two references, one per
      // surrogate. For 0xE9 the output is &#x00e9;.
      if(oneChar >= 0x80) {
        sbufResult.append("&#x");
        // adding 0x10000 and dropping the first digit pads the code to four hex digits
        sbufResult.append(Integer.toHexString(oneChar + 0x10000).substring(1));
        sbufResult.append(";");
      } else {
        sbufResult.append(oneChar);
      }
    }
    return sbufResult.toString();
  }


    public static void main(String[] args) {
        try{

                // NFKC replaces compatibility forms with plain equivalents, so the printed units
                // can outnumber the four input chars.
                String chineseString = Normalizer.normalize("\u2460\u2461\u3231\u337c",Normalizer.NFKC);
                for(int i = 0; i < chineseString.length();i++)
                    System.out.println(Integer.toHexString(chineseString.charAt(i)));

        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
    }
}
