/*
 * Holds a status flag, a message and an array of Results, and reads one Token from that array by
 * index. toString joins each result's own string inside braces.
 */
package model.o;

public class UserTokenResult {
    public boolean status;
    public Results[] results;
    public String getToken(int pos){
        // Returns null when results is null or empty, or pos is -1. Any other pos outside the
        // array throws ArrayIndexOutOfBoundsException.
        return (results!=null && results.length>0 && pos!=-1)?results[pos].Token:null;
    }
    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        // A null results array prints as empty brackets rather than failing.
        if(results!=null) for(Results r:results)
        {
            sb.append(" {").append(""+r.toString()).append("} ");
        }
        return "UserTokenResult{" +
                "status=" + status +
                ", results=[" + sb +
                "], msg='" + msg + '\'' +
                '}';
    }

    public String msg;

    public String getMsg() {
        return msg;
    }

    /**
     * Needs results to be non-null, unlike getToken.
     */
    public int getResultLength() {
        return results.length;
    }

    public Results[] getResults() {
        return results;
    }

    public boolean isStatus() {
        return status;
    }

    public void setResults(Results[] results) {
        this.results = results;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
