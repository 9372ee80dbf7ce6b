package com.wm.lang.wsdl.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Contains the messages for web service description processing.
 */
public class WSDMessageBundle extends B2BListResourceBundle
{
    /**
     * Cannot specify both 'element' and 'type'. Message code: 9101
     * @param None.
     */
    public final static String ELEMENT_AND_TYPE_CANNOT_COEXIST = String.valueOf(9101);

    /**
     * Not a valid web service description document. Message code: 9102
     * @param {0} - file name.
     */
    public final static String NOT_A_VALID_WSD = String.valueOf(9102);

    /**
     * Invalid file, unable to parse root element. Message code: 9103
     * @param {0} - file name.
     */
    public final static String UNABLE_TO_PARSE = String.valueOf(9103);

    /**
     * Detected use of 'redefine' - webMethods Integration Server does not support it. Message code: 9104
     * @param None.
     */
    public final static String NOT_SUPPORT_REDEFINE = String.valueOf(9104);

    /**
     * Cannot find the specified Document Type or input/output parameter. Message code: 9105
     * @param None.
     */
    public final static String NODE_IS_NULL = String.valueOf(9105);

    /**
     * Field {0} is multi-dimensional which cannot be converted to xsd without using SOAP_ARRAY. Message code: 9106
     * @param {0} - field
     */
    public final static String CANNOT_CONVERT_TABLE_TO_XSD = String.valueOf(9106);

    /**
     * Missing required extended element in port. Message code: 9107
     * @param {0} - Name of port
     */
    public final static String PORT_NULL_EXTENTED_ELEMENT = String.valueOf(9107);

    /**
     * SimpleType does not have base type. Message code: 9108
     * @param {0} - SimpleType
     */
    public final static String BASE_TYPE_IS_NULL = String.valueOf(9108);

    /**
     * The system cannot find {0}. Message code: 9109
     * @param {0} - File path
     */
    public final static String FILE_NOT_FOUND = String.valueOf(9109);
    
    /**
     * Element must be a document type, service, or specification. Message code: 9111
     * @param none
     */
    public final static String INVALID_GENERATEXSD_PARAM = String.valueOf(9111);
    
    /**
     * The service does not have a valid signature. Message code: 9112
     * @param none
     */
    public final static String INVALID_SERVICE_SIGNATURE = String.valueOf(9112);

    /**
     * Fixed facility number for this bundle. The same value is returned on every call and sits
     * alongside the message codes below.
     */
    public int getFacility()
    {
        return 92;
    }

     /**
     * Return a reference to the Object[][].
     *
     * @return a reference to Object[][] for the current locale
     */
    public Object[][] getContents()
    {
        // Returns the same static array on every call, not a copy.
        return contents;
    }

    /**
     * Each row pairs a message code key with its text, and keys must stay unique. A {0}
     * placeholder takes the argument listed on that constant's comment. Code 9110 has no constant
     * and no row.
     */
    static final Object[][] contents =
    {
        {ELEMENT_AND_TYPE_CANNOT_COEXIST, "Cannot specify both 'element' and 'type'."},
        {NOT_A_VALID_WSD, "{0}: not a valid web service description document"},
        {UNABLE_TO_PARSE, "{0}: invalid file, unable to parse root element"},
        {NOT_SUPPORT_REDEFINE, "Detected use of 'redefine' - webMethods Integration Server does not support it."},
        {NODE_IS_NULL, "Cannot find the specified Document Type or input/output parameter."},
        {CANNOT_CONVERT_TABLE_TO_XSD, "Field {0} is multi-dimensional which cannot be converted to xsd without using SOAP_ARRAY"},
        {PORT_NULL_EXTENTED_ELEMENT, "Port {0} is missing required extended element. "},
        {BASE_TYPE_IS_NULL, "SimpleType {0} does not have base type. "},
        {FILE_NOT_FOUND, "The system cannot find {0}"},
        {INVALID_GENERATEXSD_PARAM, "Element must be a document type, service, or specification"},
        {INVALID_SERVICE_SIGNATURE,	"The service does not have a valid signature"}
    };
}
