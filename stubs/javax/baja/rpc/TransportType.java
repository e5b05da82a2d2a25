// Stand-in for the Niagara host API (javax.baja.rpc): plain, single-VM, called members only.
package javax.baja.rpc;

public enum TransportType { box, fox, web }
