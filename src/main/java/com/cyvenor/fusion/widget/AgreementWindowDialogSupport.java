/*
 * Abstract base; subclasses must provide dismiss.
 */
package com.cyvenor.fusion.widget;

/**
 * Base of the agreement dialog.
 */
public abstract class AgreementWindowDialogSupport {

    public abstract void dismiss();

}
