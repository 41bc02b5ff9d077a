/*
 * Holds one linear equation of a constraint solver: an optional key variable, a constant, and the
 * remaining weighted terms kept in a Variables implementation. The builder methods each add terms
 * to a fresh row and return it for chaining. pivot then makes one variable the key and rescales
 * the rest. updateFromRow and updateFromFinalVariable substitute another row or a solved value
 * into this one, and pickPivot chooses the next key among negative slack or error terms. Only the
 * constructor taking a Cache creates the term storage; with the no-argument constructor, variables
 * stays null until assigned.
 */
package app.core;

import java.util.ArrayList;

public class ArrayRow implements LinearSystem.Row {
    public SolverVariable variable = null;
    public float constantValue = 0;
    public ArrayList<SolverVariable> pendingVariables = new ArrayList<>();
    /**
     * Set once the row keeps a key variable but no terms, so it reads key = constant; the owning
     * system is flagged at the same time.
     */
    public boolean isSimpleDefinition = false;
    public boolean used;
    public Variables variables;

    public interface Variables {

        boolean containsVariable(SolverVariable variable);

        void invert();

        void add(SolverVariable variable, float value);

        float hasVariable(SolverVariable variable, boolean removeFromDefinition);
        void addVariable(SolverVariable sv, float value, boolean removeFromDefinition);

        float getVariableValue(SolverVariable variable);

        void clear();

        SolverVariable getVariable(int index);
        float getColumnValue(int index);

        int getCurrentSize();

        void divideByAmount(float amount);

        float rowDotProduct(ArrayRow row, boolean removeFromDefinition);

    }

    public ArrayRow() {}

    public ArrayRow(Cache cache) {
        variables = new ArrayLinkedVariables(this, cache);
    }

    /**
     * Encodes 0 = -A + B + value*C - value*D, i.e. B - A = value * (D - C); the constant is left
     * unchanged.
     */
    public ArrayRow createRowDimensionedEquals(SolverVariable variableA, SolverVariable variableB, SolverVariable variableC, SolverVariable variableD, float value) {
        this.variables.add(variableA, -1);
        this.variables.add(variableB, 1);
        this.variables.add(variableC, value);
        this.variables.add(variableD, -value);
        return this;
    }

    /**
     * With margin m >= 0 the row is 0 = m - A + B + slack, so A = B + m + slack, which means A >=
     * B + m for a non-negative slack. A negative margin flips every sign so the stored constant
     * stays positive: margin -5 gives 0 = 5 + A - B - slack, which is the same relation.
     */
    public ArrayRow createRowGreaterThan(SolverVariable variableA, SolverVariable variableB, SolverVariable slack, int margin) {
        boolean inverse = false;
        if (margin != 0) {
            if (margin < 0) {
                margin = margin * -1;
                inverse = true;
            }
            this.constantValue = margin;
        }
        if (!inverse) {
            variables.add(variableA, -1);
            variables.add(variableB, 1);
            variables.add(slack, 1);
        } else {
            variables.add(variableA, 1);
            variables.add(variableB, -1);
            variables.add(slack, -1);
        }
        return this;
    }

    /**
     * Mirror of createRowGreaterThan with the slack sign reversed: 0 = m - A + B - slack, so A = B
     * + m - slack, which means A <= B + m for a non-negative slack.
     */
    public ArrayRow createRowLowerThan(SolverVariable variableA, SolverVariable variableB, SolverVariable slack, int margin) {
        boolean inverse = false;
        if (margin != 0) {
            if (margin < 0) {
                margin = margin * -1;
                inverse = true;
            }
            this.constantValue = margin;
        }
        if (!inverse) {
            variables.add(variableA, -1);
            variables.add(variableB, 1);
            variables.add(slack, -1);
        } else {
            variables.add(variableA, 1);
            variables.add(variableB, -1);
            variables.add(slack, 1);
        }
        return this;
    }

    /**
     * Adds one error variable with +1 and one with -1 at the given level, so the equation can give
     * way in either direction.
     */
    public ArrayRow addError(LinearSystem system, int errorLevel) {
        variables.add(system.createErrorVariable(errorLevel, "ep"), 1);
        variables.add(system.createErrorVariable(errorLevel, "em"), -1);
        return this;
    }

    /**
     * Sets 0 = -angle + (C + D)/2 - (A + B)/2, so the midpoint of C and D minus the midpoint of A
     * and B equals angleDegrees.
     */
    public ArrayRow createRowWithAngle(SolverVariable targetA, SolverVariable targetB, SolverVariable targetC, SolverVariable targetD, float angleDegrees) {

        variables.add(targetC, 0.5f);
        variables.add(targetD, 0.5f);
        variables.add(targetA, -0.5f);
        variables.add(targetB, -0.5f);

        constantValue = -angleDegrees;
        return this;
    }

    public final boolean isNew(SolverVariable variable) {
        return variable.usageInRowCount <= 1;
    }

    /**
     * rowDotProduct folds the other row's terms into this one and returns the factor used; the
     * other row's constant is added with that same factor, so constant and terms change together.
     */
    public void updateFromRow(LinearSystem system, ArrayRow row, boolean removeFromDefinition) {
        float amount = variables.rowDotProduct(row, removeFromDefinition);
        this.constantValue += row.constantValue * amount;
        if (removeFromDefinition) {
            row.variable.removeFromRow(this);
        }
        // A row that keeps a key but has no terms left is a plain definition, key = constant.
        if (variable != null && variables.getCurrentSize() == 0) {
            isSimpleDefinition = true;
            system.hasSimpleDefinition = true;
        }
    }

    /**
     * Only variables marked final are substituted. Their computed value times their coefficient
     * moves into the constant; for example, coefficient 2 and value 10 add 20. The term itself is
     * then dropped through hasVariable.
     */
    public void updateFromFinalVariable(LinearSystem system, SolverVariable v, boolean removeFromDefinition) {
        if (!v.isFinalValue) {
            return;
        }
        float amount = variables.getVariableValue(v);
        this.constantValue += v.computedValue * amount;
        variables.hasVariable(v, removeFromDefinition);

        if (removeFromDefinition) {
            v.removeFromRow(this);
        }
        if (variables.getCurrentSize() == 0) {
            isSimpleDefinition = true;
            system.hasSimpleDefinition = true;

        }
    }

    // makes v the key variable of this row and normalizes the row by its coefficient
    public void pivot(SolverVariable v) {
        // A current key moves back into the terms with coefficient -1, because key = c + terms is
        // the same as 0 = c + terms - key; its definitionId is reset.
        if (variable != null) {
            variables.add(variable, -1);
            variable.definitionId = -1;
            variable = null;
        }
        // hasVariable removes v and returns its coefficient. For example, with coefficient -2 and
        // constant 6, amount is 2, so the row becomes v = 3 + rest/2 after the division below.
        float amount = variables.hasVariable(v, true) * -1;
        variable = v;
        // A coefficient of -1 already gives v = constant + terms, so no scaling is needed.
        if (amount == 1) {
            return;
        }
        constantValue = constantValue / amount;
        variables.divideByAmount(amount);
    }

    /**
     * Only terms are copied, and only from another ArrayRow. The key is cleared, constantValue
     * keeps its current value, and any other Row type leaves the row untouched.
     */
    public void copyFrom(LinearSystem.Row originalRow) {
        if (originalRow instanceof ArrayRow) {
            ArrayRow row = (ArrayRow) originalRow;
            variable = null;
            variables.clear();
            for (int i = 0; i < row.variables.getCurrentSize(); i++) {
                SolverVariable var = row.variables.getVariable(i);
                float amount = row.variables.getColumnValue(i);
                variables.addVariable(var, amount, true);
            }
        }
    }

    @Override
    public void clear() {
        variables.clear();
        variable = null;
        constantValue = 0;
    }

    @Override
    public SolverVariable getPivotCandidate(LinearSystem system, boolean[] avoid) {
        return pickPivot(avoid, null);
    }

    /**
     * Returns the SLACK or ERROR variable with the most negative coefficient, skipping ids marked
     * in avoid and the excluded variable; it returns null if none qualifies. For coefficients -1
     * (slack) and -3 (error) it picks the error. On a tie the earlier term wins, because the
     * comparison is strict.
     */
    public final SolverVariable pickPivot(boolean[] avoid, SolverVariable exclude) {
        int currentSize = variables.getCurrentSize();
        SolverVariable pivot = null;
        float q = 0;
        for (int i = 0; i < currentSize; i++) {
            float value = variables.getColumnValue(i);
            if (value < 0) {
                SolverVariable v = variables.getVariable(i);
                if (avoid != null && avoid[v.id]) {
                    continue;
                }
                if (v == exclude) {
                    continue;
                }
                if (v.type == SolverVariable.Type.SLACK || v.type == SolverVariable.Type.ERROR) {
                    if (value < q) {
                        q = value;
                        pivot = v;
                    }
                }
            }
        }
        return pivot;
    }

    @Override
    public boolean isEmpty() {
        return variable == null && constantValue == 0 && variables.getCurrentSize() == 0;
    }
    @Override
    public String toString() {
        // Output has the form key = constant ± terms, with 0 when there is no key. A coefficient
        // of 1 prints only the name, and "0.0" is printed when there is neither a constant nor any
        // terms. For example: "0 = 5.0 - a + 2.0 b".
        String result = "";
        result += "";
        if (variable == null) {
            result += "0";
        } else {
            result += "" + variable;
        }
        result += " = ";
        boolean addedElement = false;
        if (constantValue != 0) {
            result += constantValue;
            addedElement = true;
        }
        int count = variables.getCurrentSize();
        for (int i = 0; i < count; i++) {
            SolverVariable v = variables.getVariable(i);
            if (v == null) {
                continue;
            }
            float amount = variables.getColumnValue(i);
            if (amount == 0) {
                continue;
            }
            String name = v.toString();

            if (!addedElement) {
                // first time
                if (amount < 0) {
                    result += "- ";
                    amount *= -1;
                }
            } else {
                if (amount > 0) {
                    result += " + ";
                } else {
                    result += " - ";
                    amount *= -1;
                }
            }
            if (amount == 1) {
                result += name;
            } else {
                result += "" + amount + " " + name;
            }
            addedElement = true;
        }
        if (!addedElement) {
            result += "0.0";
        }
        return result;
    }

    @Override
    public void addError(SolverVariable error) {
        // Strengths 1 to 5 map to weights 1, 1e3, 1e6, 1e9 and 1e12, each level outweighing the
        // one below by a factor of 1000; any other strength keeps weight 1.
        float weight = 1;
        if (error.strength == 1) {
            weight = 1.0f;
        } else if (error.strength == 2) {
            weight = 1000.0f;
        } else if (error.strength == 3) {
            weight = 1000000.0f;
        } else if (error.strength == 4) {
            weight = 1000000000.0f;
        } else if (error.strength == 5) {
            weight = 1000000000000.0f;
        }
        variables.add(error, weight);
    }
}
