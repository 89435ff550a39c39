/*
 * Pairs an index with a name; toString gives "2:a" for index 2 and name "a".
 */
package bluz.manager;

public class FolderEntry
{
    public int index;
    public String name;

    @Override
    public String toString()
    {
        return index + ":" + name;
    }
}
