/*
 * Two callbacks: one takes a single int, the other three ints.
 */
package bluz.manager;

public interface DataListener
{
    void onDataA(int paramInt);

    void onDataB(int paramInt1, int paramInt2, int paramInt3);
}
