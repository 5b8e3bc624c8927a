/*
 * Picks the adjustment-file collaboration handler for a flow type: "1" gives the flow-in
 * singleton, "2" the flow-out singleton, and any other value the default one.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile.handler;

/**
 *  Description： 当前薪酬协作策略工厂类
 */
public class CollaAdjSalFileHandlerFactory {

    private static final String FLOW_IN = "1";
    private static final String FLOW_OUT = "2";

    public static ICollaAdjSalFileHandler create(String flowType) {
        // A null flowType throws NullPointerException, because a switch on a String dereferences
        // it.
        switch (flowType) {
            case FLOW_IN :
                return CollaAdjSalFileFlowInHandler.getInstance();
            case FLOW_OUT :
                return CollaAdjSalFileFlowOutHandler.getInstance();
            default :
                return CollaAdjSalFileDefaultHandler.getInstance();
        }
    }
}
