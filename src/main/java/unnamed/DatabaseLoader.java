package unnamed;

public final class DatabaseLoader
{
    private BinFile cache;
    
    /**
     * The database file is read fully at construction and its stream closed. Each record is then
     * reopened by index.
     */
    private DatabaseLoader(final DataTables dataTables, final byte unused) {
        if (this.cache == null) {
            try {
                this.cache = new BinFile("database");
                this.cache.closeStream();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * If loading fails, the trace is printed and an empty TextBox is returned, never null.
     */
    public TextBox loadRecord(final int index) {
        final TextBox textBox = new TextBox();
        try {
            textBox.load(this.cache.openStream(index));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (this.cache != null) {
                this.cache.closeStream();
            }
        }
        return textBox;
    }
    
    public DatabaseLoader(final DataTables dataTables) {
        this(dataTables, (byte)0);
    }
}
