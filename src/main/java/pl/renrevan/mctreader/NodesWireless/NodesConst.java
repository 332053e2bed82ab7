package pl.renrevan.mctreader.NodesWireless;

public class NodesConst {
    public static final String Nodeinfoprefix = "RACSAir";//Pierwsze litery które musi posiadać informacja zwrotna
    public static final String WifiNodeURLWhoAmi = "/whoami";

}
