/*
 * Keeps a list of names, each with four running double totals, so callers can add amounts per name
 * and position and read them back. The names vector and the four value vectors run in parallel:
 * row i of names owns index i in each value vector. AddToItem keeps them in step by padding all
 * four when a new name appears. Any position outside 0..3 throws from the array access.
 */
package General;

import Common.Constants;

import java.util.Vector;

public class VarList {
    public Vector names;
    public Vector        value[];
    /**
     * Double is immutable, so every padded slot can share this one zero; AddValue and SetValue put
     * new objects in slots rather than changing it.
     */
    public Double d=new Double(0);

    /**
     * Override finalize for debugging purposes.
     */
    @Override
    protected void finalize() throws Throwable {

        try {
            if (Constants.debugMode) {
                System.out.println( "Finalizing Varlist");
            }
        } catch ( Exception e) {

        } finally {
            // Placed in finally so the superclass finalizer still runs if the debug print throws.
            super.finalize();
        }
    }

    /**
     * Cleans up all elements of the Vectors for improved garbage collection
     */
    public void dispose()
    {
        try
        {
            // Empties the contents but keeps the five vectors, so the list can be refilled after
            // dispose.
            names.setSize(0);
            for(int ct=0;ct<4;ct++)
                value[ct].setSize(0);
        }
        catch(Exception e){VJClient.ExceptionError("dispose()",e);};
    }

    public VarList() {
        names=new Vector();
        value=new Vector[4];
        for (int ct=0;ct<4;ct++) value[ct]=new Vector();
    }

    /**
     * For example, AddToItem("x",2,5) twice on an empty list leaves one row holding 10.0 at
     * position 2 and 0.0 at the other three.
     */
    public void AddToItem(String name,int position,double val)
    {
        int index=names.indexOf(name);
        if (index==-1)
        {
            names.add(name);
            for (int ct=0;ct<4;ct++)
                value[ct].add(d);
            index=names.size()-1;
        }
        AddValue(index,position,val);
    }

    /**
     * Returns the new total; index must be an existing row, or get throws.
     */
    public double AddValue(int index,int position,double amt)
    {
        Vector v=value[position];
        double val=(Double)(v.get(index));
        val+=amt;
        v.set(index, new Double(val));
        return val;
    }

    public void Clear()
    {
        names.clear();
        for (int ct=0;ct<4;ct++)
            value[ct].clear();
    }

    /**
     * An unknown name gives 0, but position must still be within 0..3.
     */
    public double GetValue(String name,int position)
    {
        double val=0;
        Vector v = value[position];
        int index=names.indexOf(name);
        if (index>=0)
        {
            val=(Double)(v.get(index));
        }
        return val;
    }

    public double GetValue(int index,int position)
    {
        Vector v = value[position];
        double val=(Double)(v.get(index));
        return val;
    }

    public void SetValue(int index,int position,double amt)
    {
        Vector v = value[position];
        v.set(index, new Double(amt));
    }

}
