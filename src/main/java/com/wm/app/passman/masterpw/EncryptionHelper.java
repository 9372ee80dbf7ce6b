package com.wm.app.passman.masterpw;

import java.io.PrintStream;

/**
 * A utility class to reorder byte arrays in order to obscure them.
 */
public class EncryptionHelper {
    private EncryptionHelper() {}
    /**
     * Routine to get the repeating seed.
     * The seed, if any, is expected to have already been transformed to bytes.
     * 
     * @param inSeed a previously-digested password
     * @param inId which pattern to use
     * @param inSize the length of the output array
     * @return the reordered seed
     */
    public static byte[] getSeed(byte[] inSeed, int inId, int inSize) {
        byte[] returnArray = null;

        if ( (inSeed==null) || (inSeed.length==0) ) {
            returnArray = noSeed(inSize);
        } else if (inSeed.length==1) {
            returnArray = singleSeed(inSeed[0],inSize);
        } else {
            switch (inId) {
                case 1:  returnArray = algorithm1 (inSeed,inSize);
                         break;
                case 2:  returnArray = algorithm2 (inSeed,inSize);
                         break;
                case 3:  returnArray = algorithm3 (inSeed,inSize);
                         break;
                case 4:  returnArray = algorithm4 (inSeed,inSize);
                         break;
                case 5:  returnArray = algorithm5 (inSeed,inSize);
                         break;

                case 0:
                default: returnArray = algorithm0 (inSeed,inSize);
                         break;
            } // end switch
        } // end else

        return returnArray;
    } // end method getSeed

    /**
     * If there is no seed, i.e., null or zero size given,
     * then return an array populated with an additive sequence of bytes.
     * 
     * @param inSize the number of seed elements
     * @return the incremental seed array
     */
    private static byte[] noSeed(int inSize) {
        byte[] returnArray = new byte[inSize];
        
        for (int ndx=0; ndx<inSize; ++ndx) {
            returnArray[ndx]=(byte)ndx;
        }
        
        return returnArray;
    } // end method noSeed()

    /**
     * If the initial seed is a single byte, then the return is simply
     * an array of that byte, of the requested size.
     * 
     * @param inByte the single byte that matters
     * @param inSize the number of seed elements
     * @return the seed, e.g., B, B, B, B, B
     */
    private static byte[] singleSeed(byte inByte, int inSize) {
        byte[] returnArray = new byte[inSize];
        
        for (int ndx=0; ndx<inSize; ++ndx) {
            returnArray[ndx]=inByte;
        }
        
        return returnArray;
    } // end method singleSeed()

    /**
     * Algorithm 0: Snakelike forward reading, for lack of a better name.
     * Just begin at 0, increase the index until the end of the source array,
     * then start at 0 again.
     * If seed is ABCD, then...
     * If max is:    4, the order will be:  ABCD
     * If max is:    5, the order will be:  ABCDA
     * If max is:    6, the order will be:  ABCDAB
     * If max is:    7, the order will be:  ABCDABC
     * If max is:    8, the order will be:  ABCDABCD
     * If max is:    9, the order will be:  ABCDABCDA
     * If max is:   10, the order will be:  ABCDABCDAB
     * If max is:   11, the order will be:  ABCDABCDABC
     * 
     * @param inSeed array to reorder
     * @param inSize the number of seed elements
     * @return the seed
     */
    private static byte[] algorithm0(byte[] inSeed, int inSize) {
        byte[] returnArray = new byte[inSize];

        for (int outNdx=0; outNdx<inSize; ) {
            for (int inNdx=0; (inNdx<inSeed.length)&&(outNdx<inSize); inNdx++,outNdx++) {
                returnArray[outNdx]=inSeed[inNdx];
            } // end for
        } // end for

        return returnArray;
    } // end method algorithm0

    /**
     * Algorithm 1: reverse snakelike reading.
     * Begin at the end, decrease until zero, then go to the end again.
     * If seed is ABCD, then...
     * If max is:    4, the order will be:  DCBA
     * If max is:    5, the order will be:  DCBAD
     * If max is:    6, the order will be:  DCBADC
     * If max is:    7, the order will be:  DCBADCB
     * If max is:    8, the order will be:  DCBADCBA
     * If max is:    9, the order will be:  DCBADCBAD
     * If max is:   10, the order will be:  DCBADCBADC
     * If max is:   11, the order will be:  DCBADCBADCB
     * 
     * @param inSeed array to reorder
     * @param inSize the number of seed elements
     * @return the seed
     */
    private static byte[] algorithm1(byte[] inSeed, int inSize) {
        byte[] returnArray = new byte[inSize];

        for (int outNdx=0; outNdx<inSize; ) {
            for (int inNdx=inSeed.length-1; (inNdx>=0)&&(outNdx<inSize); inNdx--,outNdx++) {
                returnArray[outNdx]=inSeed[inNdx];
            } // end for
        } // end for

        return returnArray;
    } // end method algorithm1

    /**
     * Algorithm 2: evens-odds.
     * Alternate pattern between even/odd start points:
     * If seed is ABCD, then...
     * If max is:    4, the order will be:  ACBD
     * If max is:    5, the order will be:  ACBDA
     * If max is:    6, the order will be:  ACBDAC
     * If max is:    7, the order will be:  ACBDACB
     * If max is:    8, the order will be:  ACBDACBD
     * If max is:    9, the order will be:  ACBDACBDA
     * If max is:   10, the order will be:  ACBDACBDAC
     * If max is:   11, the order will be:  ACBDACBDACB
     * 
     * @param inSeed array to reorder
     * @param inSize the number of seed elements
     * @return the seed
     */
    private static byte[] algorithm2(byte[] inSeed, int inSize) {
        byte[] returnArray = new byte[inSize];

        for (int outNdx=0; outNdx<inSize; ) {
            for (int inNdx=0; (inNdx<inSeed.length)&&(outNdx<inSize); inNdx+=2, outNdx++) {
                returnArray[outNdx]=inSeed[inNdx];
            } // end for
            for (int inNdx=1; (inNdx<inSeed.length)&&(outNdx<inSize); inNdx+=2, outNdx++) {
                returnArray[outNdx]=inSeed[inNdx];
            } // end for
        } // end for

        return returnArray;
    } // end method algorithm2

    /**
     * Algorithm 3: reverse evens-odds.
     * Alternate pattern between even/odd start points,
     * but begin with the last entry.
     * If seed is ABCD, then...
     * If max is:    4, the order will be:  CADB
     * If max is:    5, the order will be:  CADBC
     * If max is:    6, the order will be:  CADBCA
     * If max is:    7, the order will be:  CADBCAD
     * If max is:    8, the order will be:  CADBCADB
     * If max is:    9, the order will be:  CADBCADBC
     * If max is:   10, the order will be:  CADBCADBCA
     * If max is:   11, the order will be:  CADBCADBCAD
     * 
     * @param inSeed array to reorder
     * @param inSize the number of seed elements
     * @return the seed
     */
    private static byte[] algorithm3(byte[] inSeed, int inSize) {
        byte[] returnArray = new byte[inSize];

        // figure out where to begin:
        int lastEvenNdx=0;
        int lastOddNdx =1;
        if (inSeed.length%2 == 0) {
            // length is even, last even should be length-2, last odd length-1
            lastEvenNdx=inSeed.length-2;
            lastOddNdx =inSeed.length-1;
        } else {
            // length is odd, last odd should be length-2, last even length-1
            lastEvenNdx=inSeed.length-1;
            lastOddNdx =inSeed.length-2;
        } // endif
        
        for (int outNdx=0; outNdx<inSize; ) {
            for (int inNdx=lastEvenNdx; (inNdx>=0)&&(outNdx<inSize); inNdx-=2, outNdx++) {
                returnArray[outNdx]=inSeed[inNdx];
            } // end for
            for (int inNdx=lastOddNdx; (inNdx>=0)&&(outNdx<inSize); inNdx-=2, outNdx++) {
                returnArray[outNdx]=inSeed[inNdx];
            } // end for
        } // end for

        return returnArray;
    } // end method algorithm3

    /**
     * Algorithm 4: odds-evens.
     * Alternate pattern between odd/even start points:
     * If seed is ABCD, then...
     * If max is:    4, the order will be:  BDAC
     * If max is:    5, the order will be:  BDACB
     * If max is:    6, the order will be:  BDACBD
     * If max is:    7, the order will be:  BDACBDA
     * If max is:    8, the order will be:  BDACBDAC
     * If max is:    9, the order will be:  BDACBDACB
     * If max is:   10, the order will be:  BDACBDACBD
     * If max is:   11, the order will be:  BDACBDACBDA
     * 
     * @param inSeed array to reorder
     * @param inSize the number of seed elements
     * @return the seed
     */
    private static byte[] algorithm4(byte[] inSeed, int inSize) {
        byte[] returnArray = new byte[inSize];

        for (int outNdx=0; outNdx<inSize; ) {
            for (int inNdx=1; (inNdx<inSeed.length)&&(outNdx<inSize); inNdx+=2, outNdx++) {
                returnArray[outNdx]=inSeed[inNdx];
            } // end for
            for (int inNdx=0; (inNdx<inSeed.length)&&(outNdx<inSize); inNdx+=2, outNdx++) {
                returnArray[outNdx]=inSeed[inNdx];
            } // end for
        } // end for

        return returnArray;
    } // end method algorithm4

    /**
     * Algorithm 5: reverse odds-evens.
     * Alternate pattern between odd/even start points,
     * but begin with the last entry.
     * If seed is ABCD, then...
     * If max is:    4, the order will be:  DBCA
     * If max is:    5, the order will be:  DBCAD
     * If max is:    6, the order will be:  DBCADB
     * If max is:    7, the order will be:  DBCADBC
     * If max is:    8, the order will be:  DBCADBCA
     * If max is:    9, the order will be:  DBCADBCAD
     * If max is:   10, the order will be:  DBCADBCADB
     * If max is:   11, the order will be:  DBCADBCADBC
 
     * @param inSeed array to reorder
     * @param inSize the number of seed elements
     * @return the seed
     */
    private static byte[] algorithm5(byte[] inSeed, int inSize) {
        byte[] returnArray = new byte[inSize];

        // figure out where to begin:
        int lastEvenNdx=0;
        int lastOddNdx =1;
        if (inSeed.length%2 == 0) {
            // length is even, last even should be length-2, last odd length-1
            lastEvenNdx=inSeed.length-2;
            lastOddNdx =inSeed.length-1;
        } else {
            // length is odd, last odd should be length-2, last even length-1
            lastEvenNdx=inSeed.length-1;
            lastOddNdx =inSeed.length-2;
        } // endif

        for (int outNdx=0; outNdx<inSize; ) {
            for (int inNdx=lastOddNdx; (inNdx>=0)&&(outNdx<inSize); inNdx-=2, outNdx++) {
                returnArray[outNdx]=inSeed[inNdx];
            } // end for
            for (int inNdx=lastEvenNdx; (inNdx>=0)&&(outNdx<inSize); inNdx-=2, outNdx++) {
                returnArray[outNdx]=inSeed[inNdx];
            } // end for
        } // end for

        return returnArray;
    } // end method algorithm5
    
    public static void main(String[] inArgs) {
        PrintStream msgDest = System.err;
        
        msgDest.println("EncryptionHelper test begins");
        
        byte[] nullSource  = null;
        byte[] emptySource = new byte[ 0];
        byte[] shortSource = new byte[] {(byte)'A'};
        byte[] realSource  = new byte[] {(byte)'A',(byte)'B',(byte)'C',(byte)'D',
                                         (byte)'E',(byte)'F',(byte)'G',(byte)'H',
                                         (byte)'I',(byte)'J',(byte)'K',(byte)'L',
                                         (byte)'M',(byte)'N',(byte)'O',(byte)'P',
                                         (byte)'Q',(byte)'R',(byte)'S',(byte)'T',
                                         (byte)'U',(byte)'V',(byte)'W',(byte)'X' };
        
        testOne( "null", 0,  4,nullSource,msgDest);
        testOne("empty", 2,  8,emptySource,msgDest);
        testOne("short", 4, 16,shortSource,msgDest);
        testOne( "real", 0, 36,realSource,msgDest);
        testOne( "real", 1, 36,realSource,msgDest);
        testOne( "real", 2, 36,realSource,msgDest);
        testOne( "real", 3, 36,realSource,msgDest);
        testOne( "real", 4, 36,realSource,msgDest);
        testOne( "real", 5, 36,realSource,msgDest);

        testOne( "real", 2, 16,realSource,msgDest);

        msgDest.println("program ends");
    } // end method main

    private static void testOne(String inSourceTitle, int inId, int inSize, byte[] inSource, PrintStream inMsgDest) {
        byte[] result = getSeed(inSource,inId,inSize);
        dumpSourceAndResult(inSourceTitle,inId,inSize,inSource,result,inMsgDest);
    }
    private static void dumpSourceAndResult(  String inSourceTitle
                                            , int inId
                                            , int inSize
                                            , byte[] inSource
                                            , byte[] inResult
                                            , PrintStream inMsgDest ) {
        inMsgDest.println("source: "+inSourceTitle+", id: "+inId+", size: "+inSize);
        if (inSource == null) {
            inMsgDest.println("...source: NULL!");
        } else if (inSource.length == 0) {
            inMsgDest.println("...source: EMPTY!");
        } else {
            inMsgDest.println("...source: "+new String(inSource));
        } // end else

        if (inResult == null) {
            inMsgDest.println("...result: NULL!");
        } else if (inResult.length == 0) {
            inMsgDest.println("...result: EMPTY!");
        } else {
            inMsgDest.println("...result ("+new String(inResult)+")");
        } // end else
    } // end method dumpSourceAndResult

} // end class EncryptionHelper
