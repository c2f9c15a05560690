/*
 * Opens the database pack once, fully buffered, and reads numbered records from it as TextBox
 * objects; each read reopens the resource at the record and closes it afterwards.
 */
package unnamed;

public final class DatabaseLoader
{
    private BinFile databasePack;
    
    private DatabaseLoader(final DataTables dataTables, final byte unused) {
        if (this.databasePack == null) {
            try {
                this.databasePack = new BinFile("database");
                this.databasePack.closeStream();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Any failure, including a pack that failed to open and left databasePack null, is printed and
     * yields the empty TextBox created first.
     */
    public TextBox loadRecord(final int index) {
        final TextBox textBox = new TextBox();
        try {
            textBox.load(this.databasePack.openStream(index));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (this.databasePack != null) {
                this.databasePack.closeStream();
            }
        }
        return textBox;
    }
    
    public DatabaseLoader(final DataTables dataTables) {
        this(dataTables, (byte)0);
    }
}
