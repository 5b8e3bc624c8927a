/*
 * Runs validators arranged as a tree, depth first, starting from a root that holds no validator. A
 * child's subtree runs only when the child's result is null or successful. A failing result is
 * collected and all of its descendants are skipped, while its siblings still run.
 */
package kd.swc.hcdm.business.validator.bean;

import java.util.ArrayList;
import java.util.List;

import kd.swc.hcdm.business.validator.impl.Validator;

/**
 * 校验器树：父节点校验通过后才执行其子节点的校验
 */
public class ValidatorTree {

    /**
     * The root's validator is null and is never called, because validateChildren calls only the
     * validators of the children it visits.
     */
    private final ValidatorNode<Object> root = new ValidatorNode<>(null);

    public ValidatorNode<Object> getRoot() {
        return root;
    }

    public void addNode(ValidatorNode<?> parent, ValidatorNode<?> child) {
        parent.getChildren().add(child);
    }

    /**
     * 按树执行校验，返回未通过的校验结果；为空表示全部通过
     */
    public List<ValidateResult> validate() {
        List<ValidateResult> failedResults = new ArrayList<>(10);
        validateChildren(root, failedResults);
        return failedResults;
    }

    private void validateChildren(ValidatorNode<?> node, List<ValidateResult> failedResults) {
        for (ValidatorNode<?> child : node.getChildren()) {
            ValidateResult result = child.getValidator().validate();
            // A null result counts as a pass. For a chain A -> B, if A returns null then B still
            // runs; if A fails, B is never called and only A's result is returned.
            if (result != null && !result.isSuccess()) {
                failedResults.add(result);
                continue;
            }
            validateChildren(child, failedResults);
        }
    }

    /**
     * 校验器树节点
     */
    public static class ValidatorNode<T> {

        private final Validator<T> validator;

        private final List<ValidatorNode<?>> children = new ArrayList<>(4);

        public ValidatorNode(Validator<T> validator) {
            this.validator = validator;
        }

        public Validator<T> getValidator() {
            return validator;
        }

        public List<ValidatorNode<?>> getChildren() {
            return children;
        }
    }
}
