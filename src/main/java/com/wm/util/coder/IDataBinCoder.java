package com.wm.util.coder;

/**
 * The binary coder of IData values, beside IDataCoder; a link keeps one for each direction.
 */
public class IDataBinCoder {
}
