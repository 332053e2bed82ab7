/*
 * Generic callback interfaces taking zero, one or two arguments; only IFunc's Func may throw
 * checked exceptions.
 */
package pl.renrevan.mctreader.soap;

public class Functions {

    public interface IFunc<Res> {
        public Res Func() throws Exception;
    }

    public interface IAction{
        void Action();
    }

    public interface IFunc1<T,Res> {
        public Res Func(T v);
    }

    public interface IAction1<T> {
        void Action(T v);
    }

    public interface IFunc2<T1, T2, Res> {
        public Res Func(T1 v1, T2 v2);
    }
}
