/*
 * Maps numeric message codes for XML tokenizing and DTD parsing errors to English message patterns
 * under facility 42. Each public constant is one code from 9301 to 9332 turned into its decimal
 * string, and getContents hands back the static table that pairs each of those keys with its text,
 * so callers name a message by constant rather than by a literal number.
 */
package com.wm.lang.xml.token.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Resource bundle for token exceptions.
 */
public class TokenExceptionBundle extends B2BListResourceBundle
{

    /**
     * Codes run consecutively from 9301, and each key is the decimal string of its number
     * (String.valueOf(9301) gives "9301"), which is the form the contents table is keyed by; a new
     * message therefore needs both a new constant here and a matching row in the table below.
     */
    public final static String NOT_SUPPORT_REF_EXT_ENTITIES = String.valueOf(9301);
    public final static String NOT_SUPPORT_EXT_GENERAL_ENTITIES = String.valueOf(9302);
    public final static String NO_HTML = String.valueOf(9303);
    public final static String CANNOT_RESOLVE_ENTITY = String.valueOf(9304);
    public final static String INVALID_GE_REFERENCE = String.valueOf(9305);
    public final static String RECURSIVE_INCLUDE = String.valueOf(9306);
    public final static String NAME_TOKEN_SHOULD_FOLLOW = String.valueOf(9307);
    public final static String MISSING_BRACE = String.valueOf(9308);
    public final static String TERMINATE_AMID_CDATA = String.valueOf(9309);
    public final static String FOUND_INCLUDE_IGNORE = String.valueOf(9310);
    public final static String UNRECOGNIZE_CONSTRUCT = String.valueOf(9311);
    public final static String INCLUDE_NOT_TERMINATED = String.valueOf(9312);
    public final static String CONDITIONAL_SECTION_NOT_STARTED = String.valueOf(9313);
    public final static String DTD_NOT_TERMINATED = String.valueOf(9314);
    public final static String MISSING_ENTITY_NAME = String.valueOf(9315);
    public final static String EXPECTING_ID = String.valueOf(9316);
    public final static String TERMINATED_AMID_ELEMENT_DECL = String.valueOf(9317);
    public final static String ATTLIST_ELEMENT_NAME_NOT_FOUND = String.valueOf(9318);
    public final static String ATTLIST_ATTRIBUTE_NAME_NOT_FOUND = String.valueOf(9319);
    public final static String ATTLIST_MISSING_ENUMERATION = String.valueOf(9320);
    public final static String ATTLIST_MISSING_PARENTHESIS = String.valueOf(9321);
    public final static String MISSING_SYSTEM_ID = String.valueOf(9322);
    public final static String MISSING_SEMICOLON = String.valueOf(9323);
    public final static String HTML_USE_3RD_PARTY_XML_PARSER = String.valueOf(9324);
    public final static String ELEMENT_MISSING_END_TAG = String.valueOf(9325);
    public final static String ERROR_IN_TREE_STRUCTURE = String.valueOf(9326);
    public final static String EXPECTING_GOT = String.valueOf(9327);
    public final static String NS_NOT_DEFINED_ELEMENT = String.valueOf(9328);
    public final static String NS_NOT_DEFINED_ATTRIBUTE = String.valueOf(9329);
    public final static String DUPLICATE_START_TAG = String.valueOf(9330);
    public final static String END_ELEMENT_MISSING_CLOSING_BRACKET = String.valueOf(9331);
    public final static String MALFORMED_ENTITY_REF = String.valueOf(9332);


    /**
     * Reports the facility 42 that groups every code of this bundle; WSDMessageBundle in the same
     * program returns 92 for its own 91xx codes.
     */
    public int getFacility()
    {
        return 42;
    }

    /**
     * Returns the shared static table itself rather than a copy, so writing into the returned
     * array would change the text seen by every later lookup.
     */
    public Object[][] getContents()
    {
        return contents;
    }

    /**
     * Each row is {key, pattern}, where the key is one of the string constants above and the
     * pattern may hold {0} to {3} argument slots. For example, EXPECTING_GOT with the arguments
     * "a" and "b" reads Expecting </a> got </b>. A doubled single quote, as in ''{0}'' or ''>'',
     * follows MessageFormat quoting and comes out as one quote. The first two patterns are joined
     * with + only to split a long literal.
     */
    static final Object[][] contents =
    {
        {NOT_SUPPORT_REF_EXT_ENTITIES,"References to external " + "entities from within internal entities are not supported, as with the present reference to external entity ''{0}''"},
        {NOT_SUPPORT_EXT_GENERAL_ENTITIES,"External general " + "references are not supported, as with the present reference to external entity ''{0}''"},
        {NO_HTML,"Can't configure SAX for HTML"},
        {CANNOT_RESOLVE_ENTITY,"Can't resolve reference {0}{1};"},
        {INVALID_GE_REFERENCE,"Invalid GE reference in entity text"},
        {RECURSIVE_INCLUDE,"{0}{1} recursively includes itself via {2}{3}"},
        {NAME_TOKEN_SHOULD_FOLLOW,"A name token must follow <!["},
        {MISSING_BRACE,"Missing \'[\' at start of conditional section"},
        {TERMINATE_AMID_CDATA,"XML document terminated in middle of CDATA section"},
        {FOUND_INCLUDE_IGNORE,"DTD INCLUDE/IGNORE section found in XML or DTD document content"},
        {UNRECOGNIZE_CONSTRUCT,"Unrecognized construct <![{0}"},
        {INCLUDE_NOT_TERMINATED,"DTD include section not properly terminated"},
        {CONDITIONAL_SECTION_NOT_STARTED,"DTD conditional section terminated but never started"},
        {DTD_NOT_TERMINATED,"DTD not properly terminated"},
        {MISSING_ENTITY_NAME,"Entity declaration is missing entity name"},
        {EXPECTING_ID,"Expecting literal or external ID in entity declaration"},
        {TERMINATED_AMID_ELEMENT_DECL,"XML or DTD document terminates in middle of element declaration"},
        {ATTLIST_ELEMENT_NAME_NOT_FOUND,"ATTLIST element name not found"},
        {ATTLIST_ATTRIBUTE_NAME_NOT_FOUND,"ATTLIST attribute name not found"},
        {ATTLIST_MISSING_ENUMERATION,"Enumeration attribute is missing enumeration values in ATTLIST declaration"},
        {ATTLIST_MISSING_PARENTHESIS,"Missing \')\' in ATTLIST declaration for an enumeration attribute"},
        {MISSING_SYSTEM_ID,"External ID is missing the system ID"},
        {MISSING_SEMICOLON,"PE ref missing terminating \';\'"},
        {HTML_USE_3RD_PARTY_XML_PARSER,"Attempted to parse HTML with a 3rd party XML parser"},
        {ELEMENT_MISSING_END_TAG,"Element <{0}> is missing end tag"},
        {ERROR_IN_TREE_STRUCTURE,"Error in tree structure"},
        {EXPECTING_GOT,"Expecting </{0}> got </{1}>"},
        {NS_NOT_DEFINED_ELEMENT,"Error: namespace prefix {0} not defined for element {1}"},
        {NS_NOT_DEFINED_ATTRIBUTE,"No namespace declaration defined for attribute {0}:{1} in element {2}:{3}"},
        {DUPLICATE_START_TAG,"Malformed start tag: duplicate \'<\' "},
        {END_ELEMENT_MISSING_CLOSING_BRACKET,"Malformed end tag <{0}>: missing ''>''"},
        {MALFORMED_ENTITY_REF,"Malformed entity reference: &{0} "}
    };

}
