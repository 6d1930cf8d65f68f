<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:template match="/">
<html><body><h2>Questions of quiz <xsl:value-of select="/course/quiz/quizname"/></h2>
<table border="1"><tr><th>#</th><th>Title</th><th>Type</th><th>Points</th><th></th></tr>
<xsl:for-each select="/course/quiz/question">
<tr><td><xsl:value-of select="qid"/></td><td><xsl:value-of select="qtitle"/></td><td><xsl:value-of select="type"/></td>
<td><xsl:value-of select="points"/></td>
<td><form method="post" action="{/course/global/cgi}/gs.admin.xQGrader/HtdocsGrdSys/exams/">
<input type="hidden" name="unum" value="{/course/user/unum}"/>
<input type="hidden" name="course" value="{/course/coursename}"/>
<input type="hidden" name="quizname" value="{/course/quiz/quizname}"/>
<input type="hidden" name="qid" value="{qid}"/>
<button name="comm" value="QUESTIONRESULTS">Answers</button>
</form></td></tr>
</xsl:for-each></table></body></html>
</xsl:template>
</xsl:stylesheet>
