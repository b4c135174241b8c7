/*
 * Immutable pair returned by the InputValidator password checks: a PasswordStrength verdict and an
 * int code naming the rule that decided it.
 */
package app.setup.security;

public class ValidationResult {
    private final InputValidator.PasswordStrength strength;
    private final int code;

    public ValidationResult(InputValidator.PasswordStrength strength, int code) {
        this.strength = strength;
        this.code = code;
    }

    public InputValidator.PasswordStrength getStrength() {
        return strength;
    }

    public int getCode() {
        return code;
    }
}
