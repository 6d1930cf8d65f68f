<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/">
<html><body><h2>Students who took quiz <xsl:value-of select="/course/quiz/quizname"/></h2>
<table border="1"><tr><th>Access code</th><th>Student</th><th>Grade</th><th></th></tr>
<xsl:for-each select="/course/quiz/results/student">
<tr><td><xsl:value-of select="accesscode"/></td><td><xsl:value-of select="concat(name/@lastname,', ',name/@firstname)"/></td><td><xsl:value-of select="grade"/></td>
<td><form method="post" action="{/course/global/cgi}/gs.admin.xTakeExam/HtdocsGrdSys/exams/">
<input type="hidden" name="unum" value="{/course/user/unum}"/>
<input type="hidden" name="course" value="{/course/coursename}"/>
<input type="hidden" name="quizname" value="{/course/quiz/quizname}"/>
<input type="hidden" name="accesscode" value="{accesscode}"/>
<button name="comm" value="GRADEEXAM">Exam</button>
</form></td></tr>
</xsl:for-each></table></body></html>
</xsl:template>
</xsl:stylesheet>
