/*
 * One lazily created instance carries the chosen line and the form's day and month; its public
 * fields are shared by every caller that reads or writes them.
 */
package com.callera.rafael.controledesanitizao;

import java.util.Date;

/**
 * Sessao unica do app: a linha escolhida e o dia e o mes do formulario aberto.
 */
public class Sessao {
    private static Sessao instance;

    public String Line;
    // The day the form saves, and its month 1-12.
    public Date registerDate;
    public int month;

    public static Sessao getInstance() {
        if (instance == null) {
            instance = new Sessao();
        }
        return instance;
    }
}
