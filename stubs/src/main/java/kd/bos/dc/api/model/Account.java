// Stand-in for the host platform's data-centre account.
package kd.bos.dc.api.model;

public class Account {
}
