package com.wm.g11n.text;

import com.wm.g11n.util.RangedNormalizer;

import java.text.ParseException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class ClassNameCoder {

    private PunycodeCoder coder;
    private RangedNormalizer rn;
    private String SEPARATOR = "/";

    public ClassNameCoder() {
        rn = new RangedNormalizer();
        rn.setMode (1);
    
        ResourceBundle res = ResourceBundle.getBundle("com.wm.g11n.resources.NormalizerDefaultsNXL");
        String rangeSpec = res.getString("ranged_normalizer_init_string");
        rn.restoreSet ( rangeSpec );

        // 100 selects the Punycode coder
        coder = (PunycodeCoder) ACECoder.getInstance(100);
        coder.setJavaMode(true);
    }


    public String encode(String in) throws java.text.ParseException {

        //check if method argument is valid
        if (in == null) return null;

        //check if string is empty
        if (in.equals("")) return "";

        //normalize string
        in = rn.normalize(in);
        
        //encode each separator-delimited segment
        StringTokenizer tok = new StringTokenizer(in, SEPARATOR);
        StringBuffer outStr = new StringBuffer( );
        while (tok.hasMoreElements()) {
            try {
                outStr.append(coder.encode(tok.nextToken(),false));            
            } catch (java.text.ParseException e) {
                e.fillInStackTrace();
                throw e;
            }
            if (tok.hasMoreElements()) outStr.append(SEPARATOR);
        }

        return outStr.toString();

    }


    public String decode(String in) throws java.text.ParseException {

        //check if method argument is valid
        if (in == null) return null;

        //check if string is empty
        if (in.equals("")) return "";


        //decode each separator-delimited segment
        StringTokenizer tok = new StringTokenizer(in, SEPARATOR);
        StringBuffer outStr = new StringBuffer( );
        while (tok.hasMoreElements()) {
            try {
                outStr.append(coder.decode(tok.nextToken()));            
            } catch (java.text.ParseException e) {
                e.fillInStackTrace();
                throw e;
            }
            if (tok.hasMoreElements()) outStr.append(SEPARATOR);
        }

        return outStr.toString();

    }

    /**
     *
     * Install a new separator character. The default is '/'.
     *
     * @param sep The new separator character. Method becomes NOP when parameter is the NUL character.
     */    
    public void setSeparator(char sep) {

        if (sep == '\u0000') return;
        SEPARATOR = Character.toString(sep);
    }


    /**
     *
     * Return the currently used separator character
     *
     * @return The currently used separator character
     * @see #setSeparator(char)
     */    
    public char getSeparator() {

        char[] sep = SEPARATOR.toCharArray();
        return sep[0];
    }


    /**
     *
     * Runs commandline test
     *
     */    
    public static void main(String[] args) {

        ClassNameCoder tcc = new ClassNameCoder();
        tcc.setSeparator('.');

        if (args.length == 0) {
            System.exit(0);
        }

        for (int i=0; i<args.length; i++) {

            try {
                String enc = tcc.encode(args[i]);
                System.out.print(args[i] + " -> " + enc + " -> ");
                System.out.println(tcc.decode(enc) + " okay? " + args[i].equals(tcc.decode(enc)));

            } catch (java.text.ParseException e) {
                e.printStackTrace();
            }

        }

    }       


}
