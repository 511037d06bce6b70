package unnamed;

import java.util.HashMap;

public class PrintImPlugin extends BaseStringMap {

    
    /**
     * Shared by every instance; version index 0 maps to its display label.
     */
    protected static final HashMap<Integer,String> versionNames = new HashMap<Integer, String>();
    static {
        versionNames.put(0, "PrintIM Version");
    }
    
    public PrintImPlugin() {
        // Work is delegated to a PrintDelegate that holds this instance.
        setDelegate(new PrintDelegate(this));
    }
    
    @Override
    protected HashMap<Integer,String> getVersionNames() {
        return versionNames;
    }

    @Override
    public String getAppName() {
        return "PrintIM";
    }

}
