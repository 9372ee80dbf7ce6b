package com.wm.util.coder;

import com.wm.data.IData;

/**
 * An object that a coder writes as the IData it gives and rebuilds from that IData.
 */
public interface IDataCodable {

    public void setIData(IData data);

    public IData getIData();
}
